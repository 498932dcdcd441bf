package tech.jalratra.framework.kuafu.boot;

/**
 * Hook run before the application boots; handle takes no arguments and returns nothing.
 */
public interface IBootPreHandler {

    /**
     * Performs custom operations before the application boots
     */
    void handle();
}
