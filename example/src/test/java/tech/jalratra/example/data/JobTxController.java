/*
 * Maps one op name to a JobItemService call, or to a DbKit.tx block, over the given names, so a
 * test can check what each transaction leaves in job_item. Any RuntimeException from the call is
 * answered as "error". Success answers "ok" unless the op returns its own text.
 */
package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Runs one JobItemService call (or DbKit.tx) on comma-separated names; answers "ok", "error" or the call's answer.
 */
@Controller
public class JobTxController {
    /**
     * Every op except tx goes through this service.
     */
    private JobItemService service;

    public View run(String op, String names) throws Exception {
        // Example: "a,b" gives ["a", "b"]. logAll reads only the first two entries; with a single
        // name, the index error is a RuntimeException and is answered as "error".
        String[] list = names.split(",");
        try {
            switch (op) {
                case "insertAll":
                    service.insertAll(list);
                    break;
                case "saveAll":
                    return View.text(service.saveAll(list).getState().name());
                case "updateAll":
                    service.updateAll(list);
                    break;
                case "logAll":
                    service.logAll(list[0], list[1]);
                    break;
                case "insertLoose":
                    service.insertLoose(list);
                    break;
                case "insertBoth":
                    // insertBoth takes the unsplit string, not the list.
                    service.insertBoth(names);
                    break;
                case "tx":
                    // tx takes a block that returns a value, so the lambda returns null after
                    // adding the names.
                    DbKit.tx(() -> {
                        JobItemService.add(list);
                        return null;
                    });
                    break;
                case "levelNow":
                    return View.text(service.levelNow());
                // An unknown op throws IllegalArgumentException, which the catch below also turns
                // into "error".
                default:
                    throw new IllegalArgumentException(op);
            }
            return View.text("ok");
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught; checked exceptions leave run through its throws
            // clause.
            return View.text("error");
        }
    }
}
