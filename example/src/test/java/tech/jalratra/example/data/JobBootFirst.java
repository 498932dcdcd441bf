/*
 * Logs first in the booted phase. Its @Priority(1) puts this entry ahead of the entry from
 * JobBootSecond.
 */
package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.bean.annotation.Priority;
import tech.jalratra.framework.kuafu.boot.bootedhandler.IBootedHandler;

/**
 * Booted first, by its @Priority.
 */
@Priority(1)
public class JobBootFirst implements IBootedHandler {
    @Override
    public void handle() {
        JobBootPre.log("first");
    }
}
