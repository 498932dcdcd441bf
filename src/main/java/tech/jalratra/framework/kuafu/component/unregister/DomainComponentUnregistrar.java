/*
 * Unregistrar that removes @Domain classes from DomainContext and returns true in every case, so
 * it never blocks removal.
 */
package tech.jalratra.framework.kuafu.component.unregister;

import tech.jalratra.framework.kuafu.domain.DomainContext;
import tech.jalratra.framework.kuafu.domain.annotation.Domain;

public class DomainComponentUnregistrar implements IComponentUnregistrar {
    @Override
    public boolean unregister(Class clazz) {
        if (clazz.isAnnotationPresent(Domain.class)) {
            DomainContext.unregister(clazz);
        }
        return true;
    }
}
