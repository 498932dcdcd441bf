/*
 * Registrar that passes a class carrying the @Domain annotation on to DomainContext and ignores
 * classes without it.
 */
package tech.jalratra.framework.kuafu.component.register;

import tech.jalratra.framework.kuafu.domain.DomainContext;
import tech.jalratra.framework.kuafu.domain.annotation.Domain;

public class DomainComponentRegistrar implements IComponentRegistrar {
    @Override
    public void register(Class clazz) {
        if (clazz.isAnnotationPresent(Domain.class)) {
            DomainContext.register(clazz);
        }
    }
}
