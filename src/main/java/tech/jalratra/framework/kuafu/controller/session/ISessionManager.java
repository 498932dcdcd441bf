/*
 * Contract behind SessionKit's session operations. getSession and getId return Object, so an
 * implementation's store need not be the servlet HttpSession.
 */
package tech.jalratra.framework.kuafu.controller.session;

import java.util.Enumeration;

/**
 * 会话管理器，SessionKit的所有操作都委托给配置项system.run.request.session.manager指定的实现
 */
public interface ISessionManager {

    /**
     * 获取当前会话
     *
     * @return 会话
     */
    Object getSession();

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    Object getId();

    void setMaxInactiveInterval(int interval);

    int getMaxInactiveInterval();

    Enumeration<String> getAttributeNames();

    void removeAttribute(String name);

    /**
     * 使当前会话失效
     */
    void invalidate();
}
