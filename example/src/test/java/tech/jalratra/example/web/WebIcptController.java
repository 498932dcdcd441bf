package tech.jalratra.example.web;

import java.util.ArrayList;
import java.util.List;

import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.controller.action.ActionInvoker;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.controller.request.KuafuRequest;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Shows the trail that the Web*Interceptor components leave on /w/icpt requests.
 */
@Controller("/w/icpt")
public class WebIcptController {
    public View trail() {
        return View.json(ActionContext.getRequest().getAttribute("trail"));
    }

    /**
     * Adds tag to the trail of a /w/icpt request; the "stop" tag with a stop parameter ends it.
     */
    @SuppressWarnings("unchecked")
    static View mark(ActionInvoker invoker, String tag) {
        KuafuRequest request = invoker.getAction().getRequest();
        // Other paths add nothing to the trail and answer null.
        if (!invoker.getAction().getRoute().getPath().startsWith("/w/icpt")) {
            return null;
        }
        // The trail lives on the request, so each request starts empty and the first interceptor
        // to mark creates it.
        List<String> trail = (List<String>) request.getAttribute("trail");
        if (trail == null) {
            trail = new ArrayList<>();
            request.setAttribute("trail", trail);
        }
        trail.add(tag);
        // Only the stop tag can end the request, and only if a stop parameter is present with any
        // value; the text shows the trail so far, like "stopped [tag, tag, stop]".
        return "stop".equals(tag) && request.getParameter("stop") != null ? View.text("stopped " + trail) : null;
    }
}
