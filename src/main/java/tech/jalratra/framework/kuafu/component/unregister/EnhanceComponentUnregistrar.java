package tech.jalratra.framework.kuafu.component.unregister;

import tech.jalratra.framework.kuafu.enhance.annotation.Enhance;
import tech.jalratra.framework.kuafu.log.LOGGER;

public class EnhanceComponentUnregistrar implements IComponentUnregistrar {
    @Override
    public boolean unregister(Class clazz) {
        Enhance enhance = (Enhance) clazz.getAnnotation(Enhance.class);
        // The result is true only when @Enhance is present with a non-empty value. A missing
        // annotation or an empty one gives false and a restart warning.
        if (enhance != null && enhance.value().length != 0) {
            return true;
        }
        LOGGER.warn("请重启程序");
        return false;
    }
}
