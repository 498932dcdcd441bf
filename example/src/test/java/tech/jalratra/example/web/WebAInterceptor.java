/*
 * Adds "a" to the trail of /w/icpt requests through WebIcptController.mark. Its Priority 2,
 * against WebBInterceptor's 1, sets the order of the two tags.
 */
package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.bean.annotation.Priority;
import tech.jalratra.framework.kuafu.controller.action.ActionInvoker;
import tech.jalratra.framework.kuafu.controller.interceptor.IControllerInterceptor;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Adds its tag to the trail of /w/icpt requests.
 */
@Priority(2)
public class WebAInterceptor implements IControllerInterceptor {
    @Override
    public View intercept(ActionInvoker invoker) {
        // mark returns a view only for the stop tag, so this interceptor always lets the request
        // go on.
        return WebIcptController.mark(invoker, "a");
    }
}
