/*
 * Runtime exception for configuration errors; any cause it gets is replaced by that cause's own
 * cause when it has one.
 */
package tech.jalratra.framework.kuafu.config;

public class AppConfigException extends RuntimeException {
    public AppConfigException(final String msg) {
        super(msg);
    }

    public AppConfigException(final String msg, final Throwable cause) {
        super(msg, cause.getCause() == null ? cause : cause.getCause());
    }

    public AppConfigException(final Throwable cause) {
        super(cause.getCause() == null ? cause : cause.getCause());
    }
}
