/*
 * Drives MainContextFilter.doFilter with proxy-built servlet objects and records in the static ran
 * field what handled each URI. A controller method writes its path or argument, the filter chain
 * writes "chain", and a request dispatcher writes its target path. RuleFilterController is
 * registered once as a bean and as routes. Each test then sets exclusions or the context path
 * through AppConfig and builds a fresh filter after the change.
 */
package tech.jalratra.framework.kuafu.boot.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.bean.BeanDefinition;
import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.controller.annotation.Route;
import tech.jalratra.framework.kuafu.controller.annotation.UrlParamIndex;
import tech.jalratra.framework.kuafu.controller.route.RouteContext;
import tech.jalratra.framework.kuafu.kits.ClassKit;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Which requests the filter hands to the container (excluded paths, unknown ones) and which route runs the others.
 */
class MainContextFilterTest {
    private static final String EXCLUDE = "system.run.request.resources.exclude";
    private static final String CHAIN = "chain";
    /**
     * Reset to null before each request and written by whichever handler runs.
     */
    static String ran;

    @Controller("/rulef")
    public static class RuleFilterController {
        public View list() {
            ran = "/rulef/list";
            return null;
        }

        @Route("/rulef")
        public View base() {
            ran = "/rulef";
            return null;
        }

        /**
         * The last test shows index 0 binding the segment after the route: /rulef/seg/AB12 passes
         * AB12.
         */
        public View seg(@UrlParamIndex(0) String code) {
            ran = code;
            return null;
        }

        /**
         * Returning View.fail makes the filter forward to the configured 500 error page, as the
         * last test checks.
         */
        public View fail() {
            return View.fail("m", "d");
        }

        @Route("/")
        public View root() {
            ran = "/";
            return null;
        }
    }

    @BeforeAll
    static void routes() {
        BeanContext.register(RuleFilterController.class, new BeanDefinition(RuleFilterController.class));
        RouteContext.register(RuleFilterController.class);
    }

    private static MainContextFilter filter() throws Exception {
        MainContextFilter filter = new MainContextFilter();
        // init is given a null FilterConfig, so the filter under test must work without one.
        filter.init(null);
        return filter;
    }

    /**
     * A servlet interface whose methods answer the context path joined with the uri for getRequestURI, the
     * context path for getContextPath, a dispatcher after putting its path in ran for getRequestDispatcher,
     * and a default value otherwise.
     */
    private static <T> T stub(Class<T> type, String context, String uri) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            switch (m.getName()) {
                case "getRequestURI": return context + uri;
                case "getContextPath": return context;
                case "getRequestDispatcher":
                    // a[0] is the path passed to getRequestDispatcher, so a forward records its
                    // target, for example /500.jsp.
                    ran = (String) a[0];
                    return stub(RequestDispatcher.class, context, uri);
                default: return ClassKit.getDefaultValue(m.getReturnType());
            }
        }));
    }

    /**
     * What handled the uri: the route path that ran, or "chain" when the filter passed it on.
     */
    private static String handle(MainContextFilter filter, String uri) throws Exception {
        return handle(filter, "", uri);
    }

    private static String handle(MainContextFilter filter, String context, String uri) throws Exception {
        ran = null;
        // The chain writes ran only when the filter passes the request on.
        FilterChain chain = (req, res) -> ran = CHAIN;
        filter.doFilter(stub(HttpServletRequest.class, context, uri), stub(HttpServletResponse.class, context, uri), chain);
        return ran;
    }

    @Test
    void excludedPathsGoToTheContainer() throws Exception {
        // Reloading first makes exclusions come from app-config-dev.json rather than values set by
        // other tests.
        AppConfig.reloadAllConfig();
        MainContextFilter filter = filter(); // *.js, /rulef/list/*, /RuleF/Ex from app-config-dev.json
        // *.js also excludes app.JS, so extension matching ignores case.
        assertEquals(CHAIN, handle(filter, "/rulef/app.JS"));
        assertEquals(CHAIN, handle(filter, "/rulef/list/7"));
        assertEquals("/rulef/list", handle(filter, "/rulef/list/"));
        // /RuleF/Ex excludes /rulef/EX regardless of case. /rulef/ex2 is not excluded, so its
        // unknown last segment falls back to /rulef.
        assertEquals(CHAIN, handle(filter, "/rulef/EX"));
        assertEquals("/rulef", handle(filter, "/rulef/ex2"));
        // With *.* the segment v1.0 is excluded, while v1 has no dot and goes to list.
        AppConfig.set(EXCLUDE, List.of("*.*"));
        filter = filter();
        assertEquals(CHAIN, handle(filter, "/rulef/list/v1.0"));
        assertEquals("/rulef/list", handle(filter, "/rulef/list/v1"));
    }

    @Test
    void unknownLastSegmentFallsBackOneStep() throws Exception {
        // With no exclusions, one unknown last segment is dropped and the parent route runs. Two
        // unknown segments, as in /rulef/list/7/8, go to the chain.
        AppConfig.set(EXCLUDE, List.of());
        MainContextFilter filter = filter();
        assertEquals("/rulef/list", handle(filter, "/rulef/list"));
        assertEquals("/rulef/list", handle(filter, "/rulef/list/7"));
        // app.js is not excluded here, so it falls back to /rulef like any unknown segment.
        assertEquals("/rulef", handle(filter, "/rulef/app.js"));
        assertEquals(CHAIN, handle(filter, "/rulef/list/7/8"));
        assertEquals("/", handle(filter, "/"));
        assertEquals("/", handle(filter, "/nosuch"));
        assertEquals(CHAIN, handle(filter, "/favicon.ico"));
    }

    @Test
    void pathSegmentsAreCountedAfterTheContextPath() throws Exception {
        AppConfig.set(EXCLUDE, List.of());
        // The request URI becomes /ctx/rulef/seg/AB12; segments are counted after /ctx, so AB12 is
        // the first one after the route.
        AppConfig.set("system.server.contextPath", "/ctx");
        try {
            assertEquals("AB12", handle(filter(), "/ctx", "/rulef/seg/AB12"));
        } finally {
            // Reloading restores the context path and exclusions from the config file for later
            // tests.
            AppConfig.reloadAllConfig();
        }
    }

    @Test
    void failForwardsToTheErrorPageWithoutTheContextPath() throws Exception {
        AppConfig.set(EXCLUDE, List.of());
        AppConfig.set("system.server.contextPath", "/ctx");
        // The recorded target is /500.jsp, not /ctx/500.jsp, because a dispatcher path is relative
        // to the context root.
        AppConfig.set("system.server.errorPages.500", "/500.jsp");
        try {
            assertEquals("/500.jsp", handle(filter(), "/ctx", "/rulef/fail"));
        } finally {
            AppConfig.reloadAllConfig();
        }
    }
}
