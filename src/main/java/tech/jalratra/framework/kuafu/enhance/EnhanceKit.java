/*
 * Gathers the enhancer classes named by @Enhance on a class, searching depth-first: the class
 * itself, then its superclass chain, then each interface. A LinkedHashSet keeps the order classes
 * are first seen and drops repeats.
 */
package tech.jalratra.framework.kuafu.enhance;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import tech.jalratra.framework.kuafu.enhance.annotation.Enhance;

/**
 * 增强相关工具
 */
public class EnhanceKit {

    /**
     * 获取类、其父类及其接口上Enhance声明的全部增强类，没有时返回空数组
     *
     * @param clazz 要增强的类
     * @return 增强类，按声明顺序去重
     */
    public static Class[] getEnhanceClasses(Class clazz) {
        Set<Class> enhancers = new LinkedHashSet<>();
        collect(clazz, enhancers);
        return enhancers.toArray(new Class[0]);
    }

    private static void collect(Class clazz, Set<Class> enhancers) {
        // The recursion ends at Object, and at the null that getSuperclass returns for interfaces
        // and for Object.
        if (clazz == null || clazz == Object.class) {
            return;
        }
        for (Enhance enhance : (Enhance[]) clazz.getDeclaredAnnotationsByType(Enhance.class)) {
            enhancers.addAll(Arrays.asList(enhance.value()));
        }
        collect(clazz.getSuperclass(), enhancers);
        for (Class in : clazz.getInterfaces()) {
            collect(in, enhancers);
        }
    }
}
