/*
 * Finds the application's classes at startup and hands each to the bean container and to the
 * component registrars. registerAll walks the local class paths and, from jars, only the
 * framework's own classes. register loads each class, runs its static initializer when the class
 * asks for that, and registers it as a bean if it is annotated @Bean or carries a component
 * marker. It then passes the class to every registrar. A class that fails to load is logged and
 * skipped, so one bad class does not stop the scan.
 */
package tech.jalratra.framework.kuafu.component;

import java.lang.annotation.Annotation;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.bean.BeanDefinition;
import tech.jalratra.framework.kuafu.bean.annotation.Bean;
import tech.jalratra.framework.kuafu.bean.annotation.ClassInitialize;
import tech.jalratra.framework.kuafu.component.register.BootedHandlerComponentRegistrar;
import tech.jalratra.framework.kuafu.component.register.ControllerComponentRegistrar;
import tech.jalratra.framework.kuafu.component.register.DomainComponentRegistrar;
import tech.jalratra.framework.kuafu.component.register.EnhanceComponentRegistrar;
import tech.jalratra.framework.kuafu.component.register.IComponentRegistrar;
import tech.jalratra.framework.kuafu.component.register.InterceptorComponentRegistrar;
import tech.jalratra.framework.kuafu.component.register.ParamValueResolverComponentRegistrar;
import tech.jalratra.framework.kuafu.context.ApplicationContext;
import tech.jalratra.framework.kuafu.kits.ClassKit;
import tech.jalratra.framework.kuafu.log.LOGGER;

/**
 * 组件注册中心：扫描应用的类，把组件注册为Bean并交给各个组件注册器
 */
public class ComponentRegistry {

    /**
     * 从jar中只扫描框架自身的类
     */
    private static final String FRAMEWORK_PACKAGE = "tech.jalratra.framework.kuafu";

    /**
     * Each beanable class goes to all six registrars, in this order.
     */
    private static final IComponentRegistrar[] REGISTRARS = {
            new EnhanceComponentRegistrar(),
            new ControllerComponentRegistrar(),
            new InterceptorComponentRegistrar(),
            new ParamValueResolverComponentRegistrar(),
            new DomainComponentRegistrar(),
            new BootedHandlerComponentRegistrar()
    };

    /**
     * 扫描应用的本地类路径，以及jar中框架自身的类，逐个注册
     */
    public static void registerAll() {
        // Local class directories are scanned first, so their classes are registered before any
        // jar class.
        for (String classPath : ClassKit.getAppLocalClassPaths()) {
            ClassKit.scanLocalClasses(classPath, true).forEach(ComponentRegistry::register);
        }
        for (String jarPath : ClassKit.getAppJarPaths()) {
            for (String className : ClassKit.scanJarClasses(jarPath)) {
                // Other classes in jars are skipped, so library classes never become beans or
                // components through this scan.
                if (className.startsWith(FRAMEWORK_PACKAGE)) {
                    register(className);
                }
            }
        }
    }

    /**
     * 用应用的类加载器加载类并注册，加载失败的类记录日志后跳过
     *
     * @param className 类的全名
     */
    public static void register(String className) {
        Class clazz;
        try {
            // Loads through the servlet context's class loader, so ApplicationContext must already
            // hold the servlet context when scanning starts.
            clazz = ApplicationContext.getServletContext().getClassLoader().loadClass(className);
            // 标注了ClassInitialize的类需要初始化，执行其静态代码块
            if (clazz.isAnnotationPresent(ClassInitialize.class)) {
                // loadClass alone does not run static initializers; forName with true does, and
                // only classes marked ClassInitialize need that.
                Class.forName(className, true, clazz.getClassLoader());
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // LinkageError covers classes whose dependencies are missing or broken; only that
            // class loses its registration.
            LOGGER.warn("类{}加载失败，跳过注册：{}", className, e.toString());
            return;
        }
        // A class that ClassKit does not count as beanable skips both bean registration and the
        // registrars.
        if (!ClassKit.isBeanableClass(clazz)) {
            return;
        }
        // The definition check keeps an earlier registration when the same class is reached twice.
        if ((clazz.isAnnotationPresent(Bean.class) || isComponent(clazz)) && BeanContext.getBeanDefinition(clazz) == null) {
            BeanContext.register(clazz, new BeanDefinition(clazz));
        }
        // The registrars also see classes that were not registered as beans just above.
        for (IComponentRegistrar registrar : REGISTRARS) {
            registrar.register(clazz);
        }
    }

    private static boolean isComponent(Class clazz){
        Annotation[] annotations = clazz.getAnnotations();
        if(annotations!=null){
            for(Annotation annotation:annotations){
                if(annotation.annotationType().isAnnotationPresent(Component.class)){
                    return true;
                }
            }
        }
        // Walks up the superclass chain and stops at Object; a null superclass also ends the loop.
        while (clazz != null && clazz!= Object.class){
            Class[] interfaces = clazz.getInterfaces();
            if(interfaces!=null && interfaces.length>0){
                for(Class in:interfaces){
                    if(in.isAnnotationPresent(Component.class)){
                        return true;
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }
}
