package tech.jalratra.framework.kuafu.log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.ExtendedLogger;

/**
 * 框架日志，log4j2中名为 jalratra 的logger的静态门面
 * <p>
 * Messages are templates with {} placeholders filled by the arguments in order; a trailing
 * Throwable argument left over by the template is logged as the exception with its stack trace.
 */
public final class LOGGER {

    /**
     * Passed to log4j so that the caller's location, not this class, is reported.
     */
    private static final String FQCN = LOGGER.class.getName();

    /**
     * With false, the context is the one for this class's caller, not the one current for the
     * thread.
     */
    private static final ExtendedLogger LOG = LogManager.getContext(false).getLogger("jalratra");

    private static final String TITLE_BAR = "====================";

    private LOGGER() {
    }

    public static void trace(String msg, Object... args) {
        // The level is checked before formatting, but the args array is built by the caller in any
        // case.
        LOG.logIfEnabled(FQCN, Level.TRACE, null, msg, args);
    }

    public static void debug(String msg, Object... args) {
        LOG.logIfEnabled(FQCN, Level.DEBUG, null, msg, args);
    }

    public static void info(String msg, Object... args) {
        LOG.logIfEnabled(FQCN, Level.INFO, null, msg, args);
    }

    public static void warn(String msg, Object... args) {
        LOG.logIfEnabled(FQCN, Level.WARN, null, msg, args);
    }

    public static void error(String msg, Object... args) {
        LOG.logIfEnabled(FQCN, Level.ERROR, null, msg, args);
    }

    /**
     * Logs the message at INFO as a banner line, e.g. "==== msg ====".
     */
    public static void infoTitle(String msg) {
        // title(msg) is built before the level check, even when INFO is off.
        LOG.logIfEnabled(FQCN, Level.INFO, null, title(msg));
    }

    /**
     * Logs the message at WARN as a banner line, e.g. "==== msg ====".
     */
    public static void warnTitle(String msg) {
        LOG.logIfEnabled(FQCN, Level.WARN, null, title(msg));
    }

    private static String title(String msg) {
        // For example, "start" becomes 20 '=' characters, " start ", then 20 more.
        return TITLE_BAR + " " + msg + " " + TITLE_BAR;
    }
}
