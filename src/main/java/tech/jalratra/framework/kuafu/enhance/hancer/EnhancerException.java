/*
 * Unchecked exception for enhancer failures; the constructors that take a cause store that cause's
 * own cause when it has one, skipping one layer of wrapping.
 */
package tech.jalratra.framework.kuafu.enhance.hancer;

/**
 * 拦截器异常
 * 
 */
public class EnhancerException extends RuntimeException {
    public EnhancerException(final String msg) {
        super(msg);
    }

    public EnhancerException(final String msg, final Throwable cause) {
        // Example: given an InvocationTargetException wrapping an IllegalStateException, the
        // stored cause is the IllegalStateException; a cause with no inner cause is stored itself.
        super(msg, cause.getCause() == null ? cause : cause.getCause());
    }

    public EnhancerException(final Throwable cause) {
        super(cause.getCause() == null ? cause : cause.getCause());
    }
}
