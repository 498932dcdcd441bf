package tech.jalratra.framework.kuafu.controller.action;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前请求结束时需要执行的回调
 */
public class ActionDoneRegistry {

    /**
     * Callbacks of the request being handled by the current thread, in registration order.
     */
    private static final ThreadLocal<List<Runnable>> CALLBACKS = new ThreadLocal<>();

    /**
     * 注册一个在当前请求结束时执行的回调
     *
     * @param callback 回调
     */
    public static void register(Runnable callback) {
        List<Runnable> callbacks = CALLBACKS.get();
        // Created lazily, so threads that register nothing hold no list.
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            CALLBACKS.set(callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * 按注册顺序执行当前请求的回调，并清空，每个回调只执行一次
     */
    public static void execute() {
        List<Runnable> callbacks = CALLBACKS.get();
        if (callbacks == null) {
            return;
        }
        // Cleared before running, so the callbacks are not kept for the thread's next request.
        CALLBACKS.remove();
        // A throwing callback stops the ones after it, and the list is already gone. Callbacks
        // registered while these run go into a fresh list.
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }
}
