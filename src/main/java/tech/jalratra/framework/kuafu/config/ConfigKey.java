/*
 * Constant keys passed to AppConfig getters; each is a dotted path of name segments under
 * "system", grouped below by the part of the framework that reads them.
 */
package tech.jalratra.framework.kuafu.config;

/**
 * about : app配置key
 */
public class ConfigKey {
    /**
     * Server-level settings, all under system.server.
     */
    public static final String SERVER_PORT = "system.server.port";
    public static final String SERVER_PROTOCOL = "system.server.protocol";
    public static final String SERVER_CONNECTION_TIMEOUT = "system.server.connectionTimeout";
    public static final String SERVER_TEXT_COMPRESS = "system.server.compress";
    public static final String SERVER_LISTEN = "system.server.listen";

    /**
     * Settings under system.boot.tomcat; SERVER_CONTEXTPATH sits in this block but lives under
     * system.server, and BOOT_PRE_HANDLER under system.boot.
     */
    public static final String URI_ENCODING = "system.boot.tomcat.uriEncoding";
    public static final String TOMCAT_MIN_PROCESSTHREAD_COUNT = "system.boot.tomcat.minThread";
    public static final String TOMCAT_MAX_PROCESSTHREAD_COUNT = "system.boot.tomcat.maxThread";
    public static final String TOMCAT_MAX_WAIT_COUNT = "system.boot.tomcat.maxWaitCount";
    public static final String SERVER_CONTEXTPATH = "system.server.contextPath";
    public static final String BOOT_PRE_HANDLER = "system.boot.preHandler";

    /**
     * Run mode and hot-deploy switch, both under system.run.
     */
    public static final String RUN_MODE = "system.run.mode";
    public static final String RUN_HOTDEPLOY = "system.run.hotdeploy";

    /**
     * Monitor switch under system.run.monitor.
     */
    public static final String MONITOR_ENABLE = "system.run.monitor.enable";

    /**
     * Request handling settings under system.run.request, plus the FreeMarker configuration under
     * system.run.template.
     */
    public static final String REQUEST_CORS = "system.run.request.cors";
    public static final String REQUEST_SESSION_MANAGER = "system.run.request.session.manager";
    public static final String REQUEST_RESOURCES_INCLUDE = "system.run.request.resources.include";
    public static final String REQUEST_RESOURCES_EXCLUDE = "system.run.request.resources.exclude";
    public static final String FREEMARKER_CONFIG = "system.run.template.freemarker.config";

    /**
     * Upload limits and storage under system.run.request.upload.
     */
    public static final String UPLOAD_SAVEPATH = "system.run.request.upload.savePath";
    public static final String UPLOAD_TOTALMAXSIZE = "system.run.request.upload.totalMaxSize";
    public static final String UPLOAD_SINGLEMAXSIZE = "system.run.request.upload.singleMaxSize";
    public static final String UPLOAD_NOTALLOWSUFFIX = "system.run.request.upload.notAllowSuffix";

    public static final String SERVER_ERRORPAGES = "system.server.errorPages";
    /**
     * The 500 and 404 keys extend SERVER_ERRORPAGES by one segment, the status code.
     */
    public static final String SERVER_ERRORPAGE_500 = "system.server.errorPages.500";
    public static final String SERVER_ERRORPAGE_404 = "system.server.errorPages.404";

    /**
     * Transaction settings under system.run.db.transaction.
     */
    public static final String TRANSACTION_PREFIX = "system.run.db.transaction.autoOpenPrefix";
    public static final String DB_TRANSACTION_DEFAULTLEVEL = "system.run.db.transaction.defaultLevel";
    public static final String DB_TRANSACTION_TIMEOUT_WARNING = "system.run.db.transaction.timeoutWarning";

    /**
     * Logger settings under system.run.logger.
     */
    public static final String LOGGER_DEFAULT = "system.run.logger.default";
    public static final String LOGGER_CONFIGURATION = "system.run.logger.configuration";
}
