package tech.jalratra.framework.kuafu.boot.bootedhandler;

import tech.jalratra.framework.kuafu.component.Component;

/**
 * Marked as a component so implementations are picked up; handle runs once after boot.
 */
@Component
public interface IBootedHandler {

    /**
     * Unified entry point executed once the application has booted
     */
    void handle();
}
