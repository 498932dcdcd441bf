/*
 * Records each enhancement hook as text in a list kept in the current request's enh attribute. tag
 * supplies the label, and WebInnerEnhancer overrides it, so one class serves both enhancers and
 * the trace shows which one ran at each point. note also takes the service body's own "call"
 * entry.
 */
package tech.jalratra.example.web;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.controller.request.KuafuRequest;
import tech.jalratra.framework.kuafu.enhance.hancer.IEnhancer;

/**
 * Notes each hook, with its tag, in the current request's "enh" trace.
 */
public class WebOuterEnhancer implements IEnhancer {
    /**
     * Subclasses override this to tell their entries apart; this class uses "out".
     */
    protected String tag() {
        return "out";
    }

    @Override
    public void beforeDo(Object instance, Method method, Object[] args) {
        note("before:" + tag());
    }

    @Override
    public void afterDo(Object instance, Method method, Object[] args, Object result) {
        note("after:" + tag());
    }

    @Override
    public void afterExceptionDo(Object instance, Method method, Object[] args, Throwable e) {
        // Example: boom's IllegalStateException gives "exception:out:IllegalStateException".
        note("exception:" + tag() + ":" + e.getClass().getSimpleName());
    }

    @Override
    public void finishDo(Object instance, Method method, Object[] args) {
        note("finish:" + tag());
    }

    /**
     * Appends to the list the request already holds, so entries from every hook and the body keep
     * their call order.
     */
    @SuppressWarnings("unchecked")
    static void note(String what) {
        KuafuRequest request = ActionContext.getRequest();
        // When there is no current request, nothing is recorded.
        if (request == null) {
            return;
        }
        // Creates the list on first use within a request, so each request starts its own trace.
        if (request.getAttribute("enh") == null) {
            request.setAttribute("enh", new ArrayList<String>());
        }
        ((List<String>) request.getAttribute("enh")).add(what);
    }
}
