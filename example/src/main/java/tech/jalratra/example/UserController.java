/*
 * Exposes user actions as HTTP routes, each method taking request values by parameter name and
 * returning a View. add and list answer in JSON through UserService, hello echoes a name, and page
 * and jsp render the user list under a title.
 */
package tech.jalratra.example;

import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Routes under /user: add and list users as JSON, and the same list as a FreeMarker and a JSP page.
 */
@Controller
public class UserController {
    private UserService userService;

    public View add(String name, int age) {
        return View.jsonSuccess(userService.add(name, age));
    }

    public View list() {
        return View.jsonSuccess(userService.list());
    }

    public View hello(String name) {
        return View.json("hello", name);
    }

    public View page(String title) {
        setPageAttributes(title);
        return View.ftlView("user");
    }

    public View jsp(String title) {
        setPageAttributes(title);
        return View.jspView("user");
    }

    /**
     * Both page views read title and users from request attributes, so these must be set before
     * either View is returned.
     */
    private void setPageAttributes(String title) {
        ActionContext.getRequest().setAttribute("title", title);
        ActionContext.getRequest().setAttribute("users", userService.list());
    }
}
