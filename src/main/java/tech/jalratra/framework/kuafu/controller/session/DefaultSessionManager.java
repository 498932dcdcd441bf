/*
 * Session manager that forwards every operation to the servlet session of the current thread's
 * request, found through ActionContext. It works only while an action is registered on that
 * thread. Otherwise ActionContext.getRequest returns null and each call ends in a
 * NullPointerException.
 */
package tech.jalratra.framework.kuafu.controller.session;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;
import tech.jalratra.framework.kuafu.controller.action.ActionContext;

/**
 * 默认会话管理器：使用当前请求的servlet会话，没有会话时创建
 */
@Bean
public class DefaultSessionManager implements ISessionManager {

    @Override
    public HttpSession getSession() {
        return ActionContext.getRequest().getSession();
    }

    @Override
    public Object getAttribute(String name) {
        return getSession().getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        getSession().setAttribute(name, value);
    }

    @Override
    public Object getId() {
        // Returns the container's string id, typed as Object to fit the interface.
        return getSession().getId();
    }

    @Override
    public void setMaxInactiveInterval(int interval) {
        getSession().setMaxInactiveInterval(interval);
    }

    @Override
    public int getMaxInactiveInterval() {
        return getSession().getMaxInactiveInterval();
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return getSession().getAttributeNames();
    }

    @Override
    public void removeAttribute(String name) {
        getSession().removeAttribute(name);
    }

    @Override
    public void invalidate() {
        getSession().invalidate();
    }
}
