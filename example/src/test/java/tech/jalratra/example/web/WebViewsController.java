/*
 * Returns one kind of View per request so tests can check each renderer. The title and users
 * attributes are set on every request, since the jsp and ftl templates read them.
 */
package tech.jalratra.example.web;

import java.util.List;

import tech.jalratra.example.User;
import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.service.Result;
import tech.jalratra.framework.kuafu.service.State;
import tech.jalratra.framework.kuafu.view.View;

/**
 * One route returning the view named by kind.
 */
@Controller("/w/views")
public class WebViewsController {
    /**
     * The attributes are set before the switch, so every kind carries them, not only the
     * templates.
     */
    public View show(String kind) {
        // the attributes that user.jsp and user.ftl show
        User user = new User();
        user.setId(7L);
        user.setName("w");
        ActionContext.getRequest().setAttribute("title", "T");
        ActionContext.getRequest().setAttribute("users", List.of(user));
        switch (kind) {
            case "json":
                return View.json("a", 1, "b", "x");
            case "success":
                return View.jsonSuccess(List.of(1), "done");
            case "fail":
                return View.jsonFail("bad");
            case "result":
                return View.jsonResult(new Result(State.WARN, "w"));
            case "text":
                return View.text("plain");
            case "redirect":
                // Points back at this route with kind text, so following the redirect ends at
                // "plain".
                return View.redirect("/w/views/show?kind=text");
            case "dispatch":
                // Forwards to the static /404.html page.
                return View.dispatch("/404.html");
            case "jsp":
                return View.jspView("user");
            case "ftl":
                return View.ftlView("user");
            case "download":
                // Sends the bytes of "abc" as a download named a.txt.
                return View.download("a.txt", "abc".getBytes());
            case "image":
                return View.image("png".getBytes());
            // Any unlisted kind gets View.fail with "oops" and "d1". A null kind never gets here,
            // because switch on a null String throws NullPointerException.
            default:
                return View.fail("oops", "d1");
        }
    }
}
