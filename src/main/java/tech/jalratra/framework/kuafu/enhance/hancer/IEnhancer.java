/*
 * Hook contract called by ClassInterceptor around an intercepted method: beforeDo before the call,
 * afterDo after success, afterExceptionDo on failure and finishDo at the end.
 */
package tech.jalratra.framework.kuafu.enhance.hancer;

import java.lang.reflect.Method;

import tech.jalratra.framework.kuafu.component.Component;

/**
 * 拦截增强定义，不能应用于私有方法
 * 
 */
@Component
public interface IEnhancer {
    void beforeDo(Object instance, Method method, Object[] args);

    void afterDo(Object instance, Method method, Object[] args, Object result);

    /**
     * By default the failure is rethrown wrapped in EnhancerException, which also stops later
     * hooks in ClassInterceptor's reverse loop; override this to handle a failure instead.
     */
    default void afterExceptionDo(Object instance, Method method, Object[] args, Throwable e) {
        throw new EnhancerException(e);
    }

    /**
     * No-op by default; it runs in ClassInterceptor's finally block.
     */
    default void finishDo(Object instance, Method method, Object[] args) {
    }
}
