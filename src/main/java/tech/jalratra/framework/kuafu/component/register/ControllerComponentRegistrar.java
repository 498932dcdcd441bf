/*
 * Passes each scanned class that carries the Controller annotation on to RouteContext to register
 * its routes; any other class is ignored.
 */
package tech.jalratra.framework.kuafu.component.register;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.controller.route.RouteContext;

public class ControllerComponentRegistrar implements IComponentRegistrar {
    @Override
    public void register(Class clazz) {
        if (clazz.isAnnotationPresent(Controller.class)) {
            RouteContext.register(clazz);
        }
    }
}
