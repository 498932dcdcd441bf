package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.boot.bootedhandler.IBootedHandler;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.view.View;

/**
 * A booted handler without @Priority, and the route of the boot hooks' log.
 */
@Controller
public class JobBootController implements IBootedHandler {
    @Override
    public void handle() {
        JobBootPre.log("last");
    }

    /**
     * Entries are "name:mainSource" in the order the hooks ran.
     */
    public View log() {
        return View.json(JobBootPre.LOG);
    }
}
