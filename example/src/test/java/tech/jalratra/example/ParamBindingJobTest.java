/*
 * Checks how action parameters of WebBindController are filled from a request. This covers query
 * values and repeated keys as arrays, missing primitives as defaults, nested form names and JSON
 * bodies into objects, lists and maps, a path segment, a session attribute, a cookie and a custom
 * resolver.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Request values bind to action parameters (routes of web.WebBindController).
 */
class ParamBindingJobTest {
    /**
     * The expected answer of both nested tests; the null tag and the id of 0 are fields that the
     * request left unset, for form and JSON input alike.
     */
    private static final String NESTED = "{\"person\":{\"name\":\"ann\",\"age\":5},"
            + "\"items\":[{\"id\":7,\"tag\":null},{\"id\":0,\"tag\":\"b\"}],\"map\":{\"k\":3}}";

    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @Test
    void plainValuesAndArraysBind() throws Exception {
        assertEquals("{\"name\":\"bob\",\"age\":3,\"ids\":[1,2],\"flag\":true}",
                ExampleServer.get("/w/bind/values?name=bob&age=3&ids=1&ids=2&flag=true").body());
    }

    @Test
    void absentPrimitivesTakeTheirDefaults() throws Exception {
        // Absent values give null for objects and arrays, and 0 and false for primitives.
        assertEquals("{\"name\":null,\"age\":0,\"ids\":null,\"flag\":false}",
                ExampleServer.get("/w/bind/values").body());
    }

    @Test
    void pojoListAndMapBindByNestedNames() throws Exception {
        assertEquals(NESTED, ExampleServer.post("/w/bind/nested", "application/x-www-form-urlencoded",
                "person.name=ann&person.age=5&items[0].id=7&items[1].tag=b&map.k=3").body());
    }

    @Test
    void jsonBodyBindsEachParameterByName() throws Exception {
        assertEquals(NESTED, ExampleServer.post("/w/bind/nested", "application/json",
                "{\"person\":{\"name\":\"ann\",\"age\":5},\"items\":[{\"id\":7},{\"tag\":\"b\"}],"
                        + "\"map\":{\"k\":3}}").body());
    }

    @Test
    void urlSegmentBindsByIndex() throws Exception {
        assertEquals("{\"id\":5}", ExampleServer.get("/w/bind/path/5").body());
    }

    @Test
    void sessionAttributeAndCookieBind() throws Exception {
        // The first request only sets the attribute; its Set-Cookie header, cut at the first
        // semicolon, is the session cookie sent back on the next request.
        String session = ExampleServer.get("/w/bind/session?v=sv").headers().firstValue("Set-Cookie").orElseThrow()
                .split(";")[0];
        assertEquals("{\"s\":\"sv\",\"c\":\"cv\"}", ExampleServer.send(HttpRequest.newBuilder(
                URI.create(ExampleServer.BASE + "/w/bind/who")).header("Cookie", session + "; wc=cv")).body());
    }

    @Test
    void customResolverComesBeforeTheQuery() throws Exception {
        // The header value wins over the wClient query value because the custom resolver is
        // consulted first.
        assertEquals("header:h", ExampleServer.send(HttpRequest.newBuilder(URI.create(ExampleServer.BASE
                + "/w/bind/client?wClient=q")).header("X-W-Client", "h")).body());
    }
}
