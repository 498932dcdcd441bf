/*
 * Logs second in the booted phase. Its @Priority(2) puts this entry after the one from
 * JobBootFirst, whose priority is 1.
 */
package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.bean.annotation.Priority;
import tech.jalratra.framework.kuafu.boot.bootedhandler.IBootedHandler;

/**
 * Booted second, by its @Priority.
 */
@Priority(2)
public class JobBootSecond implements IBootedHandler {
    @Override
    public void handle() {
        JobBootPre.log("second");
    }
}
