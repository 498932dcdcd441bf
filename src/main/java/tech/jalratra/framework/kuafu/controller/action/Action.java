/*
 * Holds the matched route together with the request and response of a single request.
 * ActionInvoker reads the route's method and parameters from it, and ActionContext keeps it per
 * thread.
 */
package tech.jalratra.framework.kuafu.controller.action;

import tech.jalratra.framework.kuafu.controller.request.KuafuRequest;
import tech.jalratra.framework.kuafu.controller.response.KuafuResponse;
import tech.jalratra.framework.kuafu.controller.route.RouteNode;

/**
 * 一次请求的action：匹配到的路由以及本次请求、响应
 */
public class Action {

    /**
     * 匹配到的路由
     */
    private final RouteNode route;

    /**
     * 本次请求
     */
    private final KuafuRequest request;

    /**
     * 本次响应
     */
    private final KuafuResponse response;

    /**
     * All fields are final, so an action never changes after construction.
     */
    public Action(RouteNode route, KuafuRequest request, KuafuResponse response) {
        this.route = route;
        this.request = request;
        this.response = response;
    }

    public RouteNode getRoute() {
        return route;
    }

    public KuafuRequest getRequest() {
        return request;
    }

    public KuafuResponse getResponse() {
        return response;
    }
}
