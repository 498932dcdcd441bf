package tech.jalratra.framework.kuafu.component.unregister;

import tech.jalratra.framework.kuafu.enhance.annotation.Enhance;
import tech.jalratra.framework.kuafu.log.LOGGER;

public class EnhanceComponentUnregistrar implements IComponentUnregistrar {
    @Override
    public boolean unregister(Class clazz) {
        Enhance enhance = (Enhance) clazz.getAnnotation(Enhance.class);
        // A class enhanced by @Enhance with a non-empty value cannot be removed at runtime: it
        // gives false and a restart warning. Any other class passes.
        if (enhance != null && enhance.value().length != 0) {
            LOGGER.warn("请重启程序");
            return false;
        }
        return true;
    }
}
