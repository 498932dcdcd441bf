/*
 * Builds and runs an embedded Tomcat server from application configuration. The eager singleton's
 * private constructor runs initServer once, when the class is initialized. initServer works out
 * the project layout, sets catalina.home, and adds the connector, host, web application and class
 * resources. start() then starts Tomcat, registers a TomcatCloser shutdown hook, logs the address
 * and blocks on the server's await. The static getters expose the state captured during
 * initialization.
 */
package tech.jalratra.framework.kuafu.boot.server.tomcat;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.URLUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.WebResourceSet;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.coyote.AbstractProtocol;
import org.apache.coyote.ProtocolHandler;
import org.apache.coyote.http11.AbstractHttp11Protocol;
import org.apache.tomcat.JarScanFilter;
import org.apache.tomcat.util.descriptor.web.ErrorPage;
import org.apache.tomcat.util.scan.StandardJarScanFilter;

import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.kits.JSONKit;
import tech.jalratra.framework.kuafu.log.LOGGER;

public class TomcatStarter {

    /**
     * Created when the class is initialized, so the first use of any static member builds the
     * whole server configuration; a failure there surfaces as a class initialization error.
     */
    private static TomcatStarter INSTANCE = new TomcatStarter();

    private Tomcat tomcatInstance;

    /**
     * Root of the project as a URI path; the webapp, classes and catalina directories are all
     * resolved against it.
     */
    private String rootPath;
    private String tomcatBasePath;
    private String contextPath;
    private String docPath;
    private String[] classPathes;
    /**
     * True when the compiled classes sit under a directory named target; it picks between the
     * target/... and flat directory layouts.
     */
    private boolean isMaven;
    private Integer port;
    private String protocol;
    private String listenAddr;
    private Host host;
    private StandardContext context;

    private TomcatStarter() {
        try {
            // Any startup failure is logged and rethrown unchecked, so no half-built singleton
            // remains usable.
            initServer();
        } catch (Exception e) {
            LOGGER.error("\u670d\u52a1\u542f\u52a8\u5931\u8d25", e);
            throw new RuntimeException(e);
        }
    }

    public static void start() {
        try {
            // The shutdown hook is registered only after Tomcat has started successfully.
            INSTANCE.tomcatInstance.start();
            Runtime.getRuntime().addShutdownHook(new TomcatCloser(INSTANCE));
            String ip = AppConfig.getAsString("system.server.listen");
            LOGGER.infoTitle("^^^ \u5e94\u7528\u542f\u52a8\u6210\u529f ^^^ \u542f\u52a8\u5730\u5740\uff1ahttp://"
                    + (Objects.equals(ip, "*") ? "localhost" : ip) + ":" + INSTANCE.port + INSTANCE.contextPath);
        } catch (Exception e) {
            LOGGER.error("\u670d\u52a1\u542f\u52a8\u5931\u8d25", e);
            // A start failure is logged and Tomcat is stopped instead of rethrown; execution still
            // falls through to the await below.
            shutdown();
        }
        // Blocks the calling thread until the server's await returns.
        INSTANCE.tomcatInstance.getServer().await();
    }

    private void initServer() throws Exception {
        tomcatInstance = new Tomcat();
        LOGGER.info("Java Version：" + System.getProperty("java.version"));

        // Must run first, because rootPath and isMaven drive every later path choice.
        analyseRootPath();

        // catalina.home is set before the server is created, so Tomcat picks up this base
        // directory.
        initTomcatBasePath();

        // Called for its side effect of creating the server before the connector and host are
        // configured.
        tomcatInstance.getServer();

        initConnector();

        initHost();

        initWebapp();

        LOGGER.info("\u51c6\u5907\u542f\u52a8Tomcat Server, \u7aef\u53e3: {}, ContextPath: {}", port, contextPath);

        // These JVM properties are set after the Tomcat objects already exist, so they only affect
        // later reads.
        initEnv();
    }

    private void initEnv() {
        // Exit the process if Tomcat fails to initialize
        System.setProperty("org.apache.catalina.startup.EXIT_ON_INIT_FAILURE", "true");
        // Use the non-blocking entropy source
        System.setProperty("java.security.egd", "file:/dev/urandom");
    }

    private void initWebapp() {
        File docFolder = null;
        // Maven layouts try src/main/webapp and then src/main/web; other layouts try webapp and
        // then web. If none of them exists, startup fails.
        if (isMaven) {
            docFolder = new File(rootPath, "src/main/webapp/");
            if (!docFolder.exists()) {
                docFolder = new File(rootPath, "src/main/web");
            }
        } else {
            docFolder = new File(rootPath, "webapp");
            if (!docFolder.exists()) {
                docFolder = new File(rootPath, "web");
            }
        }

        if (!docFolder.exists()) {
            throw new RuntimeException(
                    "\u65e0\u6cd5\u627e\u5230\u5e94\u7528\u7684webContent\u8def\u5f84\uff0c\u670d\u52a1\u542f\u52a8\u5931\u8d25\u3002\u7cfb\u7edf\u4f1a\u81ea\u52a8\u5c1d\u8bd5\u52a0\u8f7d\u6839\u8def\u5f84\u4e0b\u7684src/main/webapp\u8def\u5f84\u548cwebapp\u8def\u5f84\uff0c\u4f46\u76ee\u524d\u90fd\u52a0\u8f7d\u5931\u8d25\u3002");
        }

        docPath = docFolder.toURI().getPath();
        // The config default is an empty string. A value of "/" is stored as is, but it is
        // registered as "" because that is the root context name.
        contextPath = AppConfig.getAsString("system.server.contextPath", "");
        context =
                (StandardContext) tomcatInstance.addWebapp(contextPath.equals("/") ? "" : contextPath, docPath);
        // Output the web application writes to System.out or System.err is redirected to the
        // context's logger.
        context.setSwallowOutput(true);
        // Register the configured error pages
        setContextDefaultPages();

        LOGGER.info("Server Doc Path: {}", docPath);

        // Skip scanning all jar packages for pluggability and TLDs
        JarScanFilter jarScanFilter = context.getJarScanner().getJarScanFilter();
        // Jars are excluded from both pluggability and TLD scanning, so web fragments, container
        // initializers and tag libraries inside jars are not discovered.
        if (jarScanFilter != null && jarScanFilter instanceof StandardJarScanFilter) {
            StandardJarScanFilter filter = (StandardJarScanFilter) jarScanFilter;
            filter.setPluggabilitySkip("*.jar");
            filter.setTldSkip("*.jar");
        }

        // Runs last, because it needs the context created by addWebapp.
        analyseClassPath();
    }

    /**
     * Registers the configured error pages
     */
    private void setContextDefaultPages() {
        // Expects an object whose keys are status codes and whose values are locations; for
        // example, {"404":"/404.html"} maps 404 to /404.html. A non-numeric key throws
        // NumberFormatException.
        JsonNode node = AppConfig.getAsTreeNode("system.server.errorPages");
        node.fields().forEachRemaining(item -> {
            ErrorPage page = new ErrorPage();
            page.setErrorCode(Integer.parseInt(item.getKey()));
            page.setLocation(item.getValue().asText());
            context.addErrorPage(page);
        });
    }

    private void initHost() {
        host = tomcatInstance.getHost();
        // Autodeploy is off, so only the web application added explicitly is served.
        host.setAutoDeploy(false);
    }

    private void initTomcatBasePath() {
        if (isMaven) {
            // Tomcat's working base goes under target/catalina in Maven layouts and under catalina
            // beside the classes otherwise.
            tomcatBasePath = new File(rootPath, "target/catalina").toURI().getPath();

        } else {
            tomcatBasePath = new File(rootPath, "catalina").toURI().getPath();
        }

        System.setProperty("catalina.home", tomcatBasePath);
    }

    private void analyseRootPath() {
        // The empty resource name resolves to the classes root. For example, /proj/target/classes/
        // has the parent target, which gives isMaven true and root /proj/, while /app/classes/
        // gives root /app/.
        String path = URLUtil.getDecodedPath(Thread.currentThread().getContextClassLoader().getResource(""));
        File parentFile = new File(path).getParentFile(); // parent of the classes directory

        if (parentFile.getName().equals("target")) {
            isMaven = true;
            rootPath = parentFile.getParentFile().toURI().getPath();
        } else {
            rootPath = parentFile.toURI().getPath();
        }

    }

    private void initConnector() {
        // Defaults are port 8080 and HTTP/1.1 when the keys are absent.
        port = AppConfig.getAsInt("system.server.port", 8080);
        protocol = AppConfig.getAsString("system.server.protocol", "HTTP/1.1");
        String encoding = AppConfig.getAsString("system.boot.tomcat.uriEncoding", "UTF-8");
        Connector connector = new Connector(protocol);
        connector.setPort(port);

        connector.setURIEncoding(encoding);

        ProtocolHandler protocolHandler = connector.getProtocolHandler();
        // Timeout (60000 ms by default), listen address and thread pool settings apply only to
        // AbstractProtocol handlers; otherwise listenAddr stays null.
        if (protocolHandler instanceof AbstractProtocol) {
            AbstractProtocol protocol = (AbstractProtocol) protocolHandler;

            Integer timeout = AppConfig.getAsInt("system.server.connectionTimeout", 60000);
            protocol.setConnectionTimeout(timeout);

            listenAddr = AppConfig.getAsString("system.server.listen", "*");

            // "*" leaves the address unset, so the connector binds all interfaces; an unresolvable
            // host aborts startup.
            if (!listenAddr.equals("*")) {
                try {
                    protocol.setAddress(InetAddress.getByName(listenAddr));
                } catch (UnknownHostException e) {
                    throw new RuntimeException(e);
                }
            }

            Integer count = AppConfig.getAsInt("system.boot.tomcat.minThread", 10);
            protocol.setMinSpareThreads(count);
            count = AppConfig.getAsInt("system.boot.tomcat.maxThread", 200);
            protocol.setMaxThreads(count);
            count = AppConfig.getAsInt("system.boot.tomcat.maxWaitCount", 100);
            // acceptCount is the queue length for connections waiting while all threads are busy.
            protocol.setAcceptCount(count);
        }

        if (protocolHandler instanceof AbstractHttp11Protocol) {
            AbstractHttp11Protocol protocol = (AbstractHttp11Protocol) protocolHandler;
            // Compression defaults to "off" and applies only to HTTP/1.1 handlers.
            protocol.setCompression(AppConfig.getAsString("system.server.compress", "off"));
        }

        tomcatInstance.getService().addConnector(connector);
    }

    private void analyseClassPath() {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        // The context's parent loader is the launcher's context class loader, so web application
        // classes can see the launcher's classpath.
        context.setParentClassLoader(contextClassLoader);

        File classFolder = null;
        if (isMaven) {
            classFolder = new File(rootPath, "target/classes");
        } else {
            classFolder = new File(rootPath, "classes");
        }

        if (!classFolder.exists()) {
            throw new RuntimeException(
                    "\u65e0\u6cd5\u627e\u5230\u670d\u52a1\u7684classes\u8def\u5f84\uff0c\u670d\u52a1\u542f\u52a8\u5931\u8d25\u3002\u7cfb\u7edf\u4f1a\u81ea\u52a8\u5c1d\u8bd5\u52a0\u8f7d\u6839\u8def\u5f84\u4e0b\u7684target/classes\u8def\u5f84\u548cclasses\u8def\u5f84\uff0c\u4f46\u76ee\u524d\u90fd\u52a0\u8f7d\u5931\u8d25\u3002");
        }

        String classPath = classFolder.toURI().getPath();
        WebResourceRoot resources = new StandardRoot(context);
        // The compiled classes directory is mounted at /WEB-INF/classes as a pre-resource, so it
        // takes precedence over the docBase contents.
        WebResourceSet resourceSet = new DirResourceSet(resources, "/WEB-INF/classes", classPath, "/");
        resources.addPreResources(resourceSet);
        classPathes = new String[] {classPath};

        // In Maven layouts, test-classes is mounted at the same path as well, and classPathes then
        // holds two entries.
        if (isMaven) {
            // If it is under the Maven environment, you need to check whether there is a test-classes directory
            classFolder = new File(rootPath, "target/test-classes");
            if (classFolder.exists()) {
                classPath = classFolder.toURI().getPath();
                resourceSet = new DirResourceSet(resources, "/WEB-INF/classes", classPath, "/");
                resources.addPreResources(resourceSet);
                classPathes = ArrayUtil.append(classPathes, classPath);
            }
        }

        // The assembled resources replace the context's default resources.
        context.setResources(resources);
        LOGGER.info("Server Class Path: {}", JSONKit.toJson(classPathes));

    }

    /**
     * Does nothing when no Tomcat instance exists; stop errors are printed, not propagated.
     */
    public static void shutdown() {
        if (INSTANCE.tomcatInstance != null) {
            try {
                INSTANCE.tomcatInstance.stop();
            } catch (LifecycleException e) {
                e.printStackTrace();
            }
        }

    }

    public static Tomcat getTomcatInstance() {
        return INSTANCE.tomcatInstance;
    }

    public static String getTomcatBasePath() {
        return INSTANCE.tomcatBasePath;
    }

    public static Integer getPort() {
        return INSTANCE.port;
    }

    public static String getProtocol() {
        return INSTANCE.protocol;
    }

    public static Host getHost() {
        return INSTANCE.host;
    }

    /**
     * Returns the configured value, so the root context is reported as "/" and not as "".
     */
    public static String getContextPath() {
        return INSTANCE.contextPath;
    }

    /**
     * Stays null if the protocol handler was not an AbstractProtocol.
     */
    public static String getListenAddr() {
        return INSTANCE.listenAddr;
    }

    public static String getRootPath() {
        return INSTANCE.rootPath;
    }

    public static String getDocPath() {
        return INSTANCE.docPath;
    }

    public static String[] getClassPathes() {
        return INSTANCE.classPathes;
    }

    public static StandardContext getContext() {
        return INSTANCE.context;
    }
}
