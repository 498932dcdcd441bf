/*
 * Checks session attributes across requests to /jobSession/run, which answers with the session id
 * and the value of attribute k, in the form id=value.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SessionKit across requests that carry the session cookie (/jobSession/run).
 */
class SessionJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    private static HttpResponse<String> run(String cookie, String query) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ExampleServer.BASE + "/jobSession/run?name=k&" + query));
        // With a null cookie no Cookie header is sent.
        return ExampleServer.send(cookie == null ? request : request.header("Cookie", cookie));
    }

    @Test
    void attributesLiveInTheCookiesSessionUntilRemovedOrInvalidated() throws Exception {
        HttpResponse<String> set = run(null, "op=set&value=v");
        String cookie = set.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
        // The cookie value after the equals sign is the session id that each answer starts with.
        String id = cookie.substring(cookie.indexOf('=') + 1);
        assertEquals(id + "=v", set.body());
        assertEquals(id + "=v", run(cookie, "op=get").body());
        // A request without the cookie sees no value, because it is not in that session.
        assertTrue(run(null, "op=get").body().endsWith("=null"));
        assertEquals(id + "=null", run(cookie, "op=remove").body());
        run(cookie, "op=set&value=w");
        assertEquals("invalidated", run(cookie, "op=invalidate").body());
        String after = run(cookie, "op=get").body();
        // After invalidation, the same cookie leads to a different session id and no value.
        assertTrue(after.endsWith("=null") && !after.startsWith(id), after);
    }
}
