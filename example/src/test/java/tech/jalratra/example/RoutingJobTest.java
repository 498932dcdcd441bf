/*
 * Checks how URLs reach controller methods on the running example. It covers default class and
 * method paths, a whole path given by an annotation, fallback from an unknown last segment, paths
 * left to the servlet container, and CORS headers with preflight handling.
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
 * Controller methods become routes.
 */
class RoutingJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @Test
    void controllerMethodIsRoutedByClassAndMethodName() throws Exception {
        HttpResponse<String> response = ExampleServer.get("/user/hello?name=bob");
        assertEquals(200, response.statusCode());
        assertEquals("{\"hello\":\"bob\"}", response.body());
    }

    @Test
    void routeAnnotationGivesTheWholePath() throws Exception {
        assertEquals("custom", ExampleServer.get("/w-custom").body());
        // Once the annotation gives the path, the default class and method path no longer exists.
        assertEquals(404, ExampleServer.get("/w/route/custom").statusCode());
    }

    @Test
    void unknownLastSegmentFallsBackOneStepAndTrailingSlashIsIgnored() throws Exception {
        // x is not a method, so after the trailing slash is dropped the request falls back to
        // /w/route/hi.
        assertEquals("hi", ExampleServer.get("/w/route/hi/x/").body());
        // Fallback goes back only one segment, so two unknown segments give 404.
        assertEquals(404, ExampleServer.get("/w/route/hi/x/y").statusCode());
        // An unknown single segment falls back to the / route.
        assertEquals("root", ExampleServer.get("/zzz").body());
    }

    @Test
    void excludedAndDottedPathsGoToTheContainer() throws Exception {
        // /w/route/hi would take it, but *.css is excluded
        assertEquals(404, ExampleServer.get("/w/route/hi/a.css").statusCode());
        // a dotted single segment gets no fallback to the / route
        HttpResponse<String> file = ExampleServer.get("/404.html");
        assertEquals(200, file.statusCode());
        assertTrue(file.body().contains("404 - page not found"));
    }

    @Test
    void corsHeadersAreSetAndPreflightStopsBeforeTheRoute() throws Exception {
        // Ordinary requests carry the wildcard allow-origin header.
        assertEquals("*", ExampleServer.get("/w/route/hi").headers().firstValue("Access-Control-Allow-Origin")
                .orElse(""));
        HttpResponse<String> preflight = ExampleServer.send(HttpRequest.newBuilder(
                URI.create(ExampleServer.BASE + "/w/route/hi")).method("OPTIONS", HttpRequest.BodyPublishers.noBody()));
        assertEquals(200, preflight.statusCode());
        // The preflight answers 200 with an empty body, so the route's hi is never produced.
        assertEquals("", preflight.body());
        assertEquals("GET, POST, OPTIONS, PUT, DELETE",
                preflight.headers().firstValue("Access-Control-Allow-Methods").orElse(""));
    }
}
