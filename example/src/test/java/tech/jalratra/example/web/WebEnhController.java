/*
 * Calls one of the enhanced service's methods, chosen by kind, and answers its result together
 * with the enh trace that the enhancer hooks wrote on the same request.
 */
package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Calls the enhanced service and shows its result with the hooks' trace.
 */
@Controller("/w/enh")
public class WebEnhController {
    /**
     * Each call goes through the enhancers declared on WebEnhancedService.
     */
    private WebEnhancedService service;

    public View run(String kind, String v) {
        // kind boom calls the method that always throws, check calls the one that asserts v is not
        // blank, and anything else calls echo.
        Object out = "boom".equals(kind) ? service.boom() : "check".equals(kind) ? service.check(v) : service.echo(v);
        // Reads the list that WebOuterEnhancer.note builds in request attribute enh.
        return View.json("out", out, "trace", ActionContext.getRequest().getAttribute("enh"));
    }
}
