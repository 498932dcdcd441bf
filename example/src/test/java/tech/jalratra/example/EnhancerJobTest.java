/*
 * Checks, through /w/enh/run, the order in which two enhancers' hooks run around a service method.
 * The outer enhancer's before hook runs first and its after and finish hooks run last, and this is
 * checked on success, on a thrown exception and on a failed assertion.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * web.WebEnhancedService is wrapped by WebOuterEnhancer then WebInnerEnhancer.
 */
class EnhancerJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @Test
    void enhancersWrapTheServiceMethod() throws Exception {
        assertEquals("{\"out\":\"x\",\"trace\":[\"before:out\",\"before:in\",\"call\",\"after:in\",\"after:out\","
                + "\"finish:in\",\"finish:out\"]}", ExampleServer.get("/w/enh/run?v=x").body());
    }

    @Test
    void exceptionRunsTheExceptionHooksThenFinish() throws Exception {
        // On an exception no after hooks run and out is null; the exception hooks run inner then
        // outer, and the finish hooks still run.
        assertEquals("{\"out\":null,\"trace\":[\"before:out\",\"before:in\",\"exception:in:IllegalStateException\",\"exception:out:IllegalStateException\","
                + "\"finish:in\",\"finish:out\"]}", ExampleServer.get("/w/enh/run?kind=boom").body());
    }

    @Test
    void assertFailureInResultMethodGivesFailResult() throws Exception {
        String body = ExampleServer.get("/w/enh/run?kind=check&v=").body();
        // Only the two ends of the body are checked; the trace in between is left unasserted.
        assertTrue(body.startsWith("{\"out\":{\"state\":\"FAIL\",\"data\":null,\"msg\":\"v is blank\","
                + "\"error\":true},"), body);
        // the hooks get the assertion itself, not the reflection wrapper
        assertTrue(body.endsWith("\"exception:in:AssertException\",\"exception:out:AssertException\",\"finish:in\",\"finish:out\"]}"), body);
    }
}
