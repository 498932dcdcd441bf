/*
 * Unchecked exception for failures in bean registration, creation or injection.
 */
package tech.jalratra.framework.kuafu.bean;

/**
 * Bean注册、实例化或注入失败时抛出的异常
 */
public class BeanException extends RuntimeException {
    public BeanException(final String msg) {
        super(msg);
    }

    public BeanException(final String msg, final Throwable cause) {
        // Unwraps one level: when the cause has a cause of its own, that inner cause is stored
        // instead. For example, an InvocationTargetException gives way to the exception it wraps.
        super(msg, cause.getCause() == null ? cause : cause.getCause());
    }
}
