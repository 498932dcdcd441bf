/*
 * Drives SessionKit from one route. The op picks a write to the current session, and the answer
 * shows the session id with the named attribute as it stands afterwards.
 */
package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.controller.session.SessionKit;
import tech.jalratra.framework.kuafu.view.View;

/**
 * SessionKit over the request's session: set, remove or invalidate, then answer the attribute.
 */
@Controller
public class JobSessionController {
    /**
     * An op other than set, remove or invalidate changes nothing and only reads the attribute
     * back.
     */
    public View run(String op, String name, String value) {
        if ("set".equals(op)) {
            SessionKit.setAttribute(name, value);
        } else if ("remove".equals(op)) {
            SessionKit.removeAttribute(name);
        } else if ("invalidate".equals(op)) {
            // Returns before the read, so no id or attribute is taken from the session just
            // invalidated.
            SessionKit.invalidate();
            return View.text("invalidated");
        }
        // Answers as id=value; for example, after set with value x the text ends in "=x".
        return View.text(SessionKit.getId() + "=" + SessionKit.getAttribute(name));
    }
}
