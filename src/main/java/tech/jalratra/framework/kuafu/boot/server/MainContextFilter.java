package tech.jalratra.framework.kuafu.boot.server;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.controller.action.Action;
import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.controller.action.ActionDoneRegistry;
import tech.jalratra.framework.kuafu.controller.action.ActionInvoker;
import tech.jalratra.framework.kuafu.controller.request.KuafuRequest;
import tech.jalratra.framework.kuafu.controller.response.KuafuResponse;
import tech.jalratra.framework.kuafu.controller.route.RouteContext;
import tech.jalratra.framework.kuafu.controller.route.RouteNode;
import tech.jalratra.framework.kuafu.kits.HttpKit;
import tech.jalratra.framework.kuafu.log.LOGGER;
import tech.jalratra.framework.kuafu.shutdown.ShutdownRegistry;
import tech.jalratra.framework.kuafu.view.View;

/**
 * <p>Main filter: init/doFilter/destroy</p>
 * 
 */
public class MainContextFilter implements Filter {

    /**
     * Loaded once in init and read on every request without locking, so it must not be reassigned
     * later.
     */
    private List<String> excludePaths;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        excludePaths = AppConfig.getAsStringList("system.run.request.resources.exclude");
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // Set the request/response content encoding
        boolean ifcontinue = processReqRes(request, response);
        // False means the response has already been written (an OPTIONS preflight), so neither
        // routing nor the chain may run.
        if (!ifcontinue) {
            return;
        }
        RouteNode route = resolveRoute(request);
        View view = null;
        try {
            // No route means a static resource or an unknown path, so the container chain handles
            // it.
            if (route == null) {
                filterChain.doFilter(request, response);
            } else {
                // Reuses wrappers when an earlier filter already wrapped the request or response,
                // instead of wrapping twice.
                KuafuRequest req = servletRequest instanceof KuafuRequest ? (KuafuRequest) servletRequest
                        : new KuafuRequest(request);
                KuafuResponse res = servletResponse instanceof KuafuResponse ? (KuafuResponse) servletResponse
                        : new KuafuResponse(response);

                Action action = new Action(route, req, res);
                // Registered before invoking so code running during the action can reach it
                // through ActionContext.
                ActionContext.register(action);
                view = new ActionInvoker(action).invoke();
                if (view != null) {
                    view.render();
                }
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped because doFilter only declares IOException and
            // ServletException; runtime ones are rethrown unchanged.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        } finally {
            // A callback for each request
            ActionDoneRegistry.execute();
        }
    }

    /**
     * parsing route
     *
     * @param request
     * @return RouteNode
     */
    private RouteNode resolveRoute(HttpServletRequest request) {
        // Get the uri of the request, eliminating the get request parameters
        String uri = request.getRequestURI();

        // Trims one trailing slash, so /user/ matches /user; a bare "/" is left as is.
        if (uri.length() > 1 && uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        // If the uri belongs to the excluded static resources, etc., there is no need to perform the following logic
        if (isExcludePath(uri)) {
            return null;
        }

        // remove ContextPath
        String contextPath = AppConfig.getAsString("system.server.contextPath");
        // replaceFirst treats contextPath as a regex and strips its first match anywhere, not only
        // at the start.
        if (!"/".equals(contextPath)) {
            uri = uri.replaceFirst(contextPath, "");
        }

        // A request for the context root itself, such as /app for context /app, ends up empty and
        // is mapped to /.
        if (uri.equals("")) {
            uri = "/";
        }

        LOGGER.info("[uri]{}  [from]{}", uri, HttpKit.getIPAddress(request));
        // Find route
        RouteNode route = RouteContext.getRoute(uri);

        // Only one fallback step: /u/show/1 tries /u/show, while /a/b/c tries only /a/b and never
        // /a.
        if (route == null) {
            // No route is found: try the parent path once, e.g. /u/show for /u/show/1;
            // a single-segment path falls back to /
            if (uri.lastIndexOf("/") == 0) { // That is, only one first /
                // A single-segment path with a dot, such as /favicon.ico, gets no root fallback
                // and goes on to the chain.
                if (!uri.contains(".")) {// Exclude static resources
                    route = RouteContext.getRoute("/");
                }
            } else {
                uri = uri.substring(0, uri.lastIndexOf("/")); // remove the last "/..."
                route = RouteContext.getRoute(uri);
            }
        }
        return route;
    }

    /**
     * Set request/response content encoding, set up some Header for Cors
     * 
     * @param request
     * @param response
     * @return
     * @throws IOException
     */
    private boolean processReqRes(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");

        // When CORS is enabled, all origins and methods are allowed. When there are security requirements, you need to write your own filter
        if (Objects.equals(true, AppConfig.getAsBoolean("system.run.request.cors"))) {
            response.setHeader("Access-Control-Allow-Origin", "*");
            response.setHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS, PUT, DELETE");
            response.setHeader("Access-Control-Max-Age", "3600");
            response.setHeader("Access-Control-Allow-Headers", "*");
            // Preflight requests are answered here with the CORS headers only.
            if (request.getMethod().equalsIgnoreCase("options")) {
                // prevent the options from reaching the controller
                response.getWriter().write("");
                return false;
            }
        }

        return true;
    }

    /**
     * Determine whether the request path is excluded
     * 
     * @param uri
     * @return
     */
    private boolean isExcludePath(String uri) {
        // Needs the config to yield a non-empty or empty list, never null, or every request fails
        // here.
        if (excludePaths.isEmpty()) {
            return false;
        }

        // Matching ignores case on both the uri and the patterns.
        uri = uri.toLowerCase();
        for (String excludePath : excludePaths) {
            excludePath = excludePath.toLowerCase();
            // "*.*" matches any uri that has a dot anywhere, directories included.
            if (excludePath.equals("*.*") && uri.indexOf(".") != -1) {
                return true;
            } else if (excludePath.startsWith("*.")) {
                // "*.js" keeps ".js" and matches uris ending in it.
                if (uri.endsWith(excludePath.substring(1))) {
                    return true;
                }
            } else if (excludePath.endsWith("/*")) {
                if (uri.startsWith(excludePath.substring(0, excludePath.length() - 1))) {
                    return true;
                }
            } else {
                // Any other pattern must equal the uri exactly after lowercasing.
                if (uri.equals(excludePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the registered shutdown callbacks when the container takes the filter down.
     */
    @Override
    public void destroy() {
        LOGGER.warnTitle("\u5e94\u7528\u5173\u95ed\u4e2d");
        ShutdownRegistry.execute();
    }
}
