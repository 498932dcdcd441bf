/*
 * Unchecked exception raised by AssertKit checks; ClassInterceptor turns one thrown by an
 * intercepted method into a failed Result.
 */
package tech.jalratra.framework.kuafu.kits;

public class AssertException extends RuntimeException {
    public AssertException(String msg) {
        super(msg);
    }
}
