/*
 * Gives static access to the action of the request running on the current thread, so code that was
 * not handed the action can still reach its request and response. register stores the action and
 * also schedules its removal, so the action lives only until the request's done callbacks run.
 */
package tech.jalratra.framework.kuafu.controller.action;

import tech.jalratra.framework.kuafu.controller.request.KuafuRequest;
import tech.jalratra.framework.kuafu.controller.response.KuafuResponse;

/**
 * 当前线程正在处理的action的上下文
 */
public class ActionContext {

    /**
     * Each request thread holds its own current action.
     */
    private static final ThreadLocal<Action> ACTION_HOLDER = new ThreadLocal<>();

    /**
     * 注册当前线程的action，请求结束时（ActionDoneRegistry.execute）自动清除
     *
     * @param action 当前action
     */
    public static void register(Action action) {
        ACTION_HOLDER.set(action);
        // Without this removal, a pooled thread would carry the action into the next request it
        // serves.
        ActionDoneRegistry.register(ACTION_HOLDER::remove);
    }

    /**
     * 获取当前action，没有时返回null
     *
     * @return 当前action
     */
    public static Action getAction() {
        return ACTION_HOLDER.get();
    }

    /**
     * 获取当前请求，没有action时返回null
     *
     * @return 当前请求
     */
    public static KuafuRequest getRequest() {
        Action action = getAction();
        return action == null ? null : action.getRequest();
    }

    /**
     * 获取当前响应，没有action时返回null
     *
     * @return 当前响应
     */
    public static KuafuResponse getResponse() {
        Action action = getAction();
        return action == null ? null : action.getResponse();
    }
}
