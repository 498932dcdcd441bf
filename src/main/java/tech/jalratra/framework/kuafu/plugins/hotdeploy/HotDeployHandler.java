/*
 * Applies a single detected change to the running framework. handle sends non-class files to
 * handleFile, which may reload the application config. Class changes go to handleClass, which
 * updates the framework's registries according to the kind of class and then runs every callback
 * registered through registerExtraMonitor. Domain classes are checked before beans, and for a bean
 * the first matching kind decides the action, with the row processor registry as the fallback. All
 * the state involved lives in static registries, so each call affects the whole application.
 */
package tech.jalratra.framework.kuafu.plugins.hotdeploy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.bean.BeanDefinition;
import tech.jalratra.framework.kuafu.bean.BeanMode;
import tech.jalratra.framework.kuafu.boot.bootedhandler.IBootedHandler;
import tech.jalratra.framework.kuafu.component.ComponentRegistry;
import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.controller.interceptor.IControllerInterceptor;
import tech.jalratra.framework.kuafu.controller.interceptor.InterceptorContext;
import tech.jalratra.framework.kuafu.controller.request.param.IRequestParamResolver;
import tech.jalratra.framework.kuafu.controller.request.param.ParamValueResolverContext;
import tech.jalratra.framework.kuafu.controller.route.RouteContext;
import tech.jalratra.framework.kuafu.db.datasource.IDataSourceProvider;
import tech.jalratra.framework.kuafu.db.sql.handler.BaseRowProcessor;
import tech.jalratra.framework.kuafu.domain.DomainContext;
import tech.jalratra.framework.kuafu.domain.DomainDefinition;
import tech.jalratra.framework.kuafu.enhance.EnhanceKit;
import tech.jalratra.framework.kuafu.enhance.hancer.IEnhancer;
import tech.jalratra.framework.kuafu.log.LOGGER;

public class HotDeployHandler {


    /**
     * isClass on the log picks the branch. For class changes, getPath carries the class name that
     * the update and delete handlers look up.
     */
    public static void handle(ChangeLog log){
        if(log.isClass()){
            handleClass(log);
        }else{
            handleFile(log);
        }
    }

    private static void handleFile(ChangeLog log) {
        LOGGER.warn("监测到{}发生变动，如果该文件是配置文件，可能需要重启应用以使其生效",log.getPath());
        // Only paths containing -config.json or -config-test.json trigger a reload. For example,
        // app-config.json reloads all config, while app.json only gets the warning above.
        if(log.getPath().contains("-config.json") || log.getPath().contains("-config-test.json")){
            AppConfig.reloadAllConfig();
        }
    }

    /**
     * Callbacks shared by every class change. They run in registration order after the built-in
     * handling, for add, update and delete alike; an exception from one stops the ones after it.
     */
    private static final List<Consumer<ChangeLog>> extraMonitors = new ArrayList<>();

    /**
     * 该方法被其他模块调用，如插件等模块需要在类变动时额外处理一些额外的不通用的事情时，在此注册回调。
     * @param consumer
     */
    public synchronized static void registerExtraMonitor(Consumer<ChangeLog> consumer){
        extraMonitors.add(consumer);
    }

    private static void handleClass(ChangeLog log) {
        if(log.getChangeType()== Change.ADD){
            LOGGER.trace("监测到{}类创建",log.getPath());
            // A new class is handed to ComponentRegistry by its name; no domain or bean lookup is
            // done for additions.
            ComponentRegistry.register(log.getPath());
            //其他监听
            extraMonitors.forEach(m->m.accept(log));
        }else if(log.getChangeType()==Change.UPDATE){
            handleClassUpdate(log.getPath());
            //其他监听
            extraMonitors.forEach(m->m.accept(log));
        }else if(log.getChangeType()==Change.DELETE){
            handleClassDelete(log.getPath());
            //其他监听
            extraMonitors.forEach(m->m.accept(log));
        }
    }

    /**
     * Removes a deleted class from whichever registry holds it. A domain class is only
     * unregistered from the domain context. A bean is first removed from the bean context, and
     * then its type decides the extra step, checked in the order controller, enhancer,
     * interceptor, data source, parameter resolver. Enhancer and data source removals only log
     * that a restart is needed. A class that is neither a domain class nor a bean is ignored.
     */
    private static void handleClassDelete(String className) {
        LOGGER.trace("监测到{}类删除",className);
        DomainDefinition domainDefinition = DomainContext.getDomainDefinition(className);
        if(domainDefinition!=null){
            DomainContext.unregister(domainDefinition.getDomainClass());
            return;
        }
        BeanDefinition beanDefinition = BeanContext.getBeanDefinition(className);
        if(beanDefinition!=null){
            Class clazz = beanDefinition.getOriginalClass();
            BeanContext.unRegister(clazz);
            Controller controller = (Controller)clazz.getAnnotation(Controller.class);
            if(controller!=null){
                RouteContext.unregister(clazz);
                return;
            }
            if(IEnhancer.class.isAssignableFrom(clazz)){
                LOGGER.warn("检测到Enhancer类删除，需要重启程序才可生效");
                return;
            }
            if(IControllerInterceptor.class.isAssignableFrom(clazz)){
                InterceptorContext.unregister(clazz);
                return;
            }
            if(IDataSourceProvider.class.isAssignableFrom(clazz)){
                LOGGER.warn("检测到数据源删除，需要重启程序才可生效");
                return;
            }
            if(IRequestParamResolver.class.isAssignableFrom(clazz)){
                ParamValueResolverContext.unregister(clazz);
                return;
            }
            // Any other bean falls through to here, so its entry in the row processor registry is
            // dropped.
            BaseRowProcessor.unregister(clazz);
        }
    }

    /**
     * Refreshes a changed class in place. A domain class is unregistered and registered again. A
     * bean has its dependencies recalculated, is re-injected if it is a singleton, and has its
     * enhancer classes recomputed before the type-specific step runs.
     */
    private static void handleClassUpdate(String className) {
        LOGGER.trace("监测到{}类发生改变",className);
        DomainDefinition domainDefinition = DomainContext.getDomainDefinition(className);
        if(domainDefinition!=null){
            DomainContext.unregister(domainDefinition.getDomainClass());
            DomainContext.register(domainDefinition.getDomainClass());
            return;
        }
        BeanDefinition beanDefinition = BeanContext.getBeanDefinition(className);
        if(beanDefinition!=null){
            Class clazz = beanDefinition.getOriginalClass();
            BeanContext.updateDependClasses(clazz);
            // Only a singleton has one shared instance to re-inject; beans in other modes get no
            // instance work here.
            if(beanDefinition.getBeanMode()== BeanMode.SINGLETON){
                BeanContext.inject(beanDefinition.getInstance(),clazz);
            }
            //增强重新定义
            Class[] enhanceClasses = EnhanceKit.getEnhanceClasses(clazz);
            beanDefinition.setEnhancerClasses(enhanceClasses);

            Controller controller = (Controller)clazz.getAnnotation(Controller.class);
            // A controller's routes are removed and registered again, so that requests reach the
            // updated class.
            if(controller!=null){
                //将该类的执行对象重新生成
                RouteContext.unregister(clazz);
                RouteContext.register(clazz);
                return;
            }
            if(IBootedHandler.class.isAssignableFrom(clazz)){
                LOGGER.warn("监测到BootedHandler发生变动，需要重启程序才可生效");
                return;
            }
            if(IDataSourceProvider.class.isAssignableFrom(clazz)){
                LOGGER.warn("监测到数据源发生变动，需要重启程序才可生效");
                return;
            }
            // A bean that is not a controller, booted handler or data source has its row processor
            // entry dropped, the same fallback the delete path uses.
            BaseRowProcessor.unregister(clazz);
        }
    }
}
