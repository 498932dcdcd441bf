/*
 * Registrar that hands any class assignable to IControllerInterceptor to InterceptorContext and
 * skips every other class.
 */
package tech.jalratra.framework.kuafu.component.register;

import tech.jalratra.framework.kuafu.controller.interceptor.IControllerInterceptor;
import tech.jalratra.framework.kuafu.controller.interceptor.InterceptorContext;

public class InterceptorComponentRegistrar implements IComponentRegistrar {
    @Override
    public void register(Class clazz) {
        if (IControllerInterceptor.class.isAssignableFrom(clazz)) {
            InterceptorContext.register(clazz);
        }
    }
}
