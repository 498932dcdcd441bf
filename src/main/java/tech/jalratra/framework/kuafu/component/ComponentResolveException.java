/*
 * Runtime exception for component resolution failures; constructors given a cause pass on its own
 * cause instead, when it has one, so one wrapping level is dropped.
 */
package tech.jalratra.framework.kuafu.component;

public class ComponentResolveException extends RuntimeException {
    public ComponentResolveException(String msg) {
        super(msg);
    }

    /**
     * The cause must not be null, since its getCause() is called before the superclass gets it.
     */
    public ComponentResolveException(String msg, Throwable cause) {
        super(msg, cause.getCause() == null ? cause : cause.getCause());
    }   
    
    public ComponentResolveException(Throwable cause) {
        super(cause.getCause() == null ? cause : cause.getCause());
    }
}
