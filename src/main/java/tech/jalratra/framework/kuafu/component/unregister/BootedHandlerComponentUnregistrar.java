/*
 * Unregistrar that refuses runtime removal of IBootedHandler classes, logging a restart warning
 * and returning false; other classes get true.
 */
package tech.jalratra.framework.kuafu.component.unregister;

import tech.jalratra.framework.kuafu.boot.bootedhandler.IBootedHandler;
import tech.jalratra.framework.kuafu.log.LOGGER;

public class BootedHandlerComponentUnregistrar implements IComponentUnregistrar {
    @Override
    public boolean unregister(Class clazz) {
        if (IBootedHandler.class.isAssignableFrom(clazz)) {
            LOGGER.warn("请重启程序");
            return false;
        }
        return true;
    }
}
