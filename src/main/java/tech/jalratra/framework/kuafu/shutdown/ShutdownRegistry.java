package tech.jalratra.framework.kuafu.shutdown;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Shutdown Registry: holds the registered hooks and runs each one once,
 * in registration order, when execute() is called
 */
public class ShutdownRegistry {

    private static final ConcurrentLinkedQueue<IShutdownHook> hooks = new ConcurrentLinkedQueue<>();

    public static void register(IShutdownHook doWhat) {
        hooks.add(doWhat);
    }

    /**
     * Each hook is polled off before it runs, so a second call skips it; a throwing hook stops the
     * rest.
     */
    public static void execute() {
        while (!hooks.isEmpty()) {
            hooks.poll().execute();
        }
    }

}
