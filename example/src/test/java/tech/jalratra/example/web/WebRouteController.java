package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.controller.annotation.Route;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Routes of the routing tests: a base path, an @Route path and the root route.
 */
@Controller("/w/route")
public class WebRouteController {
    public View hi() {
        return View.text("hi");
    }

    @Route("/w-custom")
    public View custom() {
        return View.text("custom");
    }

    @Route("/")
    public View root() {
        return View.text("root");
    }
}
