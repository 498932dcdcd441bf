package tech.jalratra.framework.kuafu.controller.interceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.kits.ClassKit;

/**
 * 控制器拦截器上下文
 */
public class InterceptorContext {

    /**
     * Interceptor classes in @Priority order: smaller values first, unannotated last, equal ones in
     * registration order. Replaced as a whole on every change, so readers never see it half built.
     */
    private static volatile List<Class> interceptorClasses = Collections.emptyList();

    /**
     * 注册拦截器类
     *
     * @param clazz 拦截器类
     */
    public static synchronized void register(Class clazz) {
        // Duplicates are ignored, so each interceptor class appears once in the list.
        if (interceptorClasses.contains(clazz)) {
            return;
        }
        List<Class> classes = new ArrayList<>(interceptorClasses);
        classes.add(clazz);
        // List.sort is stable, which is what keeps equal priorities in registration order.
        classes.sort(ClassKit.PRIORITY_ORDER);
        interceptorClasses = classes;
    }

    /**
     * 撤消拦截器类的注册
     *
     * @param clazz 拦截器类
     */
    public static synchronized void unregister(Class clazz) {
        List<Class> classes = new ArrayList<>(interceptorClasses);
        // No re-sort is needed, because removing one element leaves the rest in order.
        classes.remove(clazz);
        interceptorClasses = classes;
    }

    /**
     * 按优先级顺序获取所有拦截器的bean
     *
     * @return 拦截器列表
     */
    public static List<IControllerInterceptor> getInterceptors() {
        // Read once, so the loop works on a single snapshot even if register runs at the same
        // time.
        List<Class> classes = interceptorClasses;
        List<IControllerInterceptor> interceptors = new ArrayList<>(classes.size());
        for (Class clazz : classes) {
            interceptors.add((IControllerInterceptor) BeanContext.getBean(clazz));
        }
        return interceptors;
    }
}
