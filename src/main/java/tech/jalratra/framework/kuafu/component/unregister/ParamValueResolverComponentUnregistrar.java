/*
 * Unregistrar that removes classes assignable to IRequestParamResolver from
 * ParamValueResolverContext; it returns true for every class, so it never blocks removal.
 */
package tech.jalratra.framework.kuafu.component.unregister;

import tech.jalratra.framework.kuafu.controller.request.param.IRequestParamResolver;
import tech.jalratra.framework.kuafu.controller.request.param.ParamValueResolverContext;

public class ParamValueResolverComponentUnregistrar implements IComponentUnregistrar {
    @Override
    public boolean unregister(Class clazz) {
        if (IRequestParamResolver.class.isAssignableFrom(clazz)) {
            ParamValueResolverContext.unregister(clazz);
        }
        return true;
    }
}
