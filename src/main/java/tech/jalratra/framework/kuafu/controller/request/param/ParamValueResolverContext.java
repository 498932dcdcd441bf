package tech.jalratra.framework.kuafu.controller.request.param;

import java.util.concurrent.CopyOnWriteArrayList;

import tech.jalratra.framework.kuafu.bean.BeanContext;

/**
 * <p> 自定义参数解析器上下文 </p>
 *
 */
public class ParamValueResolverContext {

    /**
     * Resolver classes in registration order; the first one that supports a parameter resolves it.
     */
    private static final CopyOnWriteArrayList<Class> RESOLVER_CLASSES = new CopyOnWriteArrayList<>();

    /**
     * 注册参数解析器类
     *
     * @param clazz 参数解析器类
     */
    public static void register(Class clazz) {
        // addIfAbsent keeps each class once. Registering a class again keeps its first position.
        RESOLVER_CLASSES.addIfAbsent(clazz);
    }

    /**
     * 撤消参数解析器类的注册
     *
     * @param clazz 参数解析器类
     */
    public static void unregister(Class clazz) {
        RESOLVER_CLASSES.remove(clazz);
    }

    /**
     * 获取第一个支持该参数的解析器，没有时返回null
     *
     * @param definition 参数定义
     * @return 参数解析器
     */
    public static IRequestParamResolver getResolver(ParamDefinition definition) {
        for (Class clazz : RESOLVER_CLASSES) {
            // On each call every resolver bean is fetched and asked in turn until one supports the
            // parameter.
            IRequestParamResolver resolver = (IRequestParamResolver) BeanContext.getBean(clazz);
            if (resolver.supports(definition)) {
                return resolver;
            }
        }
        return null;
    }
}
