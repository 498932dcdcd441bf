/*
 * Registrar for classes that have enhancer classes: it records them on the class's bean definition
 * and attaches a runtime-generated proxy subclass as the class to build.
 */
package tech.jalratra.framework.kuafu.component.register;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.matcher.ElementMatchers;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.bean.BeanDefinition;
import tech.jalratra.framework.kuafu.context.ApplicationContext;
import tech.jalratra.framework.kuafu.enhance.ClassInterceptor;
import tech.jalratra.framework.kuafu.enhance.EnhanceKit;
import tech.jalratra.framework.kuafu.log.LOGGER;

/**
 * 增强类BeanDefinition里包含有增强类以及最终的代理类
 */
public class EnhanceComponentRegistrar implements IComponentRegistrar {
    @Override
    public void register(Class clazz) {
        // A null or empty result means the class is not enhanced, and it is left untouched.
        Class[] enhanceClasses = EnhanceKit.getEnhanceClasses(clazz);
        if (enhanceClasses == null || enhanceClasses.length == 0)
            return;
        BeanDefinition definition = BeanContext.getBeanDefinition(clazz);
        // An existing definition is reused, so only the enhancer and final class fields change on
        // it.
        if (definition == null) {
            definition = BeanContext.register(clazz, new BeanDefinition(clazz));
        }
        definition.setEnhancerClasses(enhanceClasses);
        // The bean definition keeps the original class while the final class points at the
        // generated proxy.
        definition.setFinalClass(this.generateProxyClass(clazz));
        LOGGER.trace("代理类生成：" + clazz.getName());
    }

    /**
     * Builds a subclass named "dynamic." plus the class name, so com.x.Foo becomes
     * dynamic.com.x.Foo, with every matched method delegated to ClassInterceptor.INSTANCE.
     */
    private <T> Class generateProxyClass(Class<T> clazz) {
        DynamicType.Unloaded<T> make = new ByteBuddy()
                .subclass(clazz)
                .name("dynamic." + clazz.getName())
                .method(ElementMatchers.any())
                .intercept(MethodDelegation.to(ClassInterceptor.INSTANCE))
                .make();
        // The servlet context must already be set, because its class loader defines the proxy.
        DynamicType.Loaded<T> loaded = make.load(ApplicationContext.getServletContext().getClassLoader());
        return loaded.getLoaded();
    }
}
