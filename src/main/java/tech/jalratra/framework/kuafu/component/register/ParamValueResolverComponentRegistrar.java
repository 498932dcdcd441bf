/*
 * Hands every class assignable to IRequestParamResolver to ParamValueResolverContext.
 * ActionInvoker then asks those resolvers about each parameter before it uses any built-in source.
 */
package tech.jalratra.framework.kuafu.component.register;

import tech.jalratra.framework.kuafu.controller.request.param.IRequestParamResolver;
import tech.jalratra.framework.kuafu.controller.request.param.ParamValueResolverContext;

public class ParamValueResolverComponentRegistrar implements IComponentRegistrar {
    @Override
    public void register(Class clazz) {
        if (IRequestParamResolver.class.isAssignableFrom(clazz)) {
            ParamValueResolverContext.register(clazz);
        }
    }
}
