/*
 * Boots the framework once from the container's ServletContext. It keeps the context in a static
 * field and runs an optional configured pre-boot hook. It then mounts the main filter on every
 * path and a template servlet for .ftl files, and runs component registration. Next it registers
 * the data sources of every provider bean, eagerly creates the non-lazy singletons and finally
 * runs the post-boot handlers. Both bean-definition passes run after
 * ComponentRegistry.registerAll, so they see whatever that registration added.
 */
package tech.jalratra.framework.kuafu.context;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.bean.BeanDefinition;
import tech.jalratra.framework.kuafu.bean.BeanMode;
import tech.jalratra.framework.kuafu.boot.IBootPreHandler;
import tech.jalratra.framework.kuafu.boot.bootedhandler.BootedHandlerContext;
import tech.jalratra.framework.kuafu.boot.server.MainContextFilter;
import tech.jalratra.framework.kuafu.component.ComponentRegistry;
import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.config.ConfigKey;
import tech.jalratra.framework.kuafu.controller.request.UploadHelper;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceContext;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceDefinition;
import tech.jalratra.framework.kuafu.db.datasource.IDataSourceProvider;
import tech.jalratra.framework.kuafu.kits.StringKit;
import tech.jalratra.framework.kuafu.log.LOGGER;
import tech.jalratra.framework.kuafu.view.freemarker.KuafuFreemarkerServlet;

/**
 * 应用上下文：容器启动时初始化整个框架，并保存ServletContext
 */
public class ApplicationContext {

    /**
     * Null until init assigns it. runBootPreHandler uses its class loader, so the assignment must
     * come before that call.
     */
    private static ServletContext servletContext;

    /**
     * 初始化应用：预启动处理、注册过滤器与模板Servlet、扫描注册组件、注册数据源、创建非懒加载单例、执行启动后处理
     *
     * @param context 容器的ServletContext
     */
    public static void init(ServletContext context) {
        servletContext = context;
        // Runs before any filter, servlet or component is registered.
        runBootPreHandler();

        FilterRegistration.Dynamic filter = context.addFilter("mainContextFilter", MainContextFilter.class);
        // Only REQUEST dispatches pass through the filter, so forwards, includes and error
        // dispatches skip it. The false flag matches it before filter mappings declared in the
        // deployment descriptor.
        filter.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), false, "/*");
        ServletRegistration.Dynamic freemarker = context.addServlet("freemarker", KuafuFreemarkerServlet.class);
        freemarker.setInitParameter("TemplatePath", "/");
        // Load-on-startup 1 makes the container initialise the template servlet during startup
        // rather than on its first .ftl request.
        freemarker.setLoadOnStartup(1);
        freemarker.addMapping("*.ftl");

        UploadHelper.registerUploadCleaner();
        ComponentRegistry.registerAll();

        BeanDefinition[] definitions = BeanContext.getAllBeanDefinitions();
        for (BeanDefinition definition : definitions) {
            // Provider beans are created here, ahead of the eager singleton pass, so their data
            // sources are registered before that pass builds other singletons.
            if (IDataSourceProvider.class.isAssignableFrom(definition.getOriginalClass())) {
                IDataSourceProvider provider = (IDataSourceProvider) BeanContext.getBean(definition.getOriginalClass());
                for (DataSourceDefinition dataSource : provider.get()) {
                    DataSourceContext.register(dataSource);
                }
            }
        }
        for (BeanDefinition definition : definitions) {
            // Beans whose mode is not SINGLETON, and lazy singletons, are skipped. The returned
            // bean is discarded, because the call serves only to create it during startup.
            if (definition.getBeanMode() == BeanMode.SINGLETON && !definition.getIsLazyInit()) {
                BeanContext.getBean(definition.getOriginalClass());
            }
        }
        // Post-boot handlers run last, after data sources and eager singletons exist.
        BootedHandlerContext.handle();
    }

    /**
     * 执行配置system.boot.preHandler指定的预启动处理类
     */
    private static void runBootPreHandler() {
        // A blank value skips the pre-boot step entirely.
        String className = AppConfig.getAsString(ConfigKey.BOOT_PRE_HANDLER);
        if (StringKit.isBlank(className)) {
            return;
        }
        try {
            // The class is loaded through the web application's class loader and needs a public
            // no-argument constructor. A class that does not implement IBootPreHandler raises
            // ClassCastException rather than the wrapped exception below.
            Class<?> clazz = servletContext.getClassLoader().loadClass(className);
            ((IBootPreHandler) clazz.getConstructor().newInstance()).handle();
        } catch (ReflectiveOperationException e) {
            // Load, lookup or construction failures, including an exception thrown by the
            // constructor, abort startup with the class name in the message.
            throw new RuntimeException("预启动处理类" + className + "执行失败", e);
        }
        // Logged only when handle returns normally.
        LOGGER.info("预启动处理类{}执行完成", className);
    }

    /**
     * Returns null until init has run.
     */
    public static ServletContext getServletContext() {
        return servletContext;
    }
}
