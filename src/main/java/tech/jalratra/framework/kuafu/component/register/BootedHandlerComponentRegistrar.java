/*
 * Registrar that passes a scanned class to BootedHandlerContext only when it can be assigned to
 * IBootedHandler, and ignores every other class.
 */
package tech.jalratra.framework.kuafu.component.register;

import tech.jalratra.framework.kuafu.boot.bootedhandler.BootedHandlerContext;
import tech.jalratra.framework.kuafu.boot.bootedhandler.IBootedHandler;

public class BootedHandlerComponentRegistrar implements IComponentRegistrar {
    @Override
    public void register(Class clazz) {
        if (IBootedHandler.class.isAssignableFrom(clazz)) {
            BootedHandlerContext.register(clazz);
        }
    }
}
