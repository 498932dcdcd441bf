/*
 * Checks that the three interceptors on /w/icpt run in priority order, with the one that has no
 * @Priority last. It also checks that a View returned by an interceptor answers the request in
 * place of the action.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * web.WebBInterceptor (@Priority 1), WebAInterceptor (2) and WebStopInterceptor (none) on /w/icpt.
 */
class InterceptorJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @Test
    void interceptorsRunInPriorityOrderBeforeTheAction() throws Exception {
        assertEquals("[\"b\",\"a\",\"stop\"]", ExampleServer.get("/w/icpt/trail").body());
    }

    @Test
    void returnedViewEndsTheRequest() throws Exception {
        assertEquals("stopped [b, a, stop]", ExampleServer.get("/w/icpt/trail?stop=1").body());
    }
}
