package tech.jalratra.framework.kuafu.log;

import java.net.URI;

import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.message.MessageFactory;
import org.apache.logging.log4j.spi.AbstractLogger;
import org.apache.logging.log4j.spi.LoggerRegistry;

public class ForwardLoggerContext extends LoggerContext {

    public ForwardLoggerContext(String name) {
        super(name);
    }

    public ForwardLoggerContext(final String name, final Object externalContext) {
        this(name, externalContext, (URI) null);
    }

    public ForwardLoggerContext(final String name, final Object externalContext, final URI configLocn) {
        super(name, externalContext, configLocn);
    }

    public ForwardLoggerContext(final String name, final Object externalContext, final String configLocn) {
        super(name, externalContext, configLocn);
    }

    /**
     * Loggers are cached here keyed by name and message factory, so repeated lookups return one
     * shared instance. This is the parent's own registry, so its configuration updates reach them.
     */
    private final LoggerRegistry<Logger> loggerRegistry = getLoggerRegistry();

    @Override
    public Logger getLogger(final String name, final MessageFactory messageFactory) {
        // Note: This is the only method where we add entries to the 'loggerRegistry' ivar.
        Logger logger = loggerRegistry.getLogger(name, messageFactory);
        if (logger != null) {
            // A cached logger is reused even if requested with another factory; this only checks
            // the mismatch.
            AbstractLogger.checkMessageFactory(logger, messageFactory);
            return logger;
        }
        logger = newInstance(this, name, messageFactory);
        loggerRegistry.putIfAbsent(name, messageFactory, logger);
        // Another thread may have registered a logger for the same name and factory first, so
        // putIfAbsent keeps that one and this lookup returns it, not necessarily the instance just
        // built.
        return loggerRegistry.getLogger(name, messageFactory);
    }

    @Override
    protected Logger newInstance(final LoggerContext ctx, final String name, final MessageFactory messageFactory) {
        // Only names starting with "forward" (case-sensitive) get a ForwardLogger; every other
        // name gets the standard logger from the parent context.
        if (name.startsWith("forward")) {
            return new ForwardLogger(ctx, name, messageFactory);
        }
        return super.newInstance(ctx, name, messageFactory);
    }

}
