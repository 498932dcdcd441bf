/*
 * Forwards every static session call to one session manager chosen when the class loads. The
 * manager's class name comes from the configuration key system.run.request.session.manager, and
 * the instance is taken from BeanContext.
 */
package tech.jalratra.framework.kuafu.controller.session;

import java.util.Enumeration;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.config.AppConfigException;

/**
 * 对当前请求会话存量操作的工具集
 */
public class SessionKit {
    private static final ISessionManager MANAGER;

    static {
        try {
            // A missing or wrong class name fails class initialization, so the first use of
            // SessionKit raises an error and later uses fail with NoClassDefFoundError.
            Class clazz=Class.forName(AppConfig.getAsString("system.run.request.session.manager"));
            MANAGER= (ISessionManager) BeanContext.getBean(clazz);
        } catch (ClassNotFoundException e) {
            throw new AppConfigException("配置项：system.run.request.session.manager值异常",e);
        }

    }

    public static Object getSession(){
        return MANAGER.getSession();
    }

    public static Object getAttribute(String name){
        return MANAGER.getAttribute(name);
    }

    public static void setAttribute(String name, Object value){
        MANAGER.setAttribute(name,value);
    }


    public static Object getId() {
        return MANAGER.getId();
    }

    public static void setMaxInactiveInterval(int interval){
        MANAGER.setMaxInactiveInterval(interval);
    }

    public static int getMaxInactiveInterval(){
        return MANAGER.getMaxInactiveInterval();
    }

    public static Enumeration<String> getAttributeNames() {
        return MANAGER.getAttributeNames();
    }

    public static void removeAttribute(String name) {
        MANAGER.removeAttribute(name);
    }

    public static void invalidate() {
        MANAGER.invalidate();
    }
}
