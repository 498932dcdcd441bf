package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.controller.action.ActionInvoker;
import tech.jalratra.framework.kuafu.controller.interceptor.IControllerInterceptor;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Unordered, so last: adds its tag and ends /w/icpt requests that carry stop.
 */
public class WebStopInterceptor implements IControllerInterceptor {
    @Override
    public View intercept(ActionInvoker invoker) {
        // "stop" is the only tag for which mark may end the request.
        return WebIcptController.mark(invoker, "stop");
    }
}
