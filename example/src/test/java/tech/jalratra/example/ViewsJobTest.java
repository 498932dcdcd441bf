/*
 * Fetches /w/views/show with one kind at a time and checks the body, status and headers each kind
 * of view produces. The show and header helpers reduce each case to a query string and a header
 * lookup. The cases cover JSON data and results, text, redirect and dispatch, JSP and FreeMarker
 * pages, download and image bytes, and a failure answered as JSON or as the error page depending
 * on the request.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each kind of View renders (web.WebViewsController#show).
 */
class ViewsJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @Test
    void jsonViewsWriteDataAndResults() throws Exception {
        assertEquals("{\"a\":1,\"b\":\"x\"}", show("json").body());
        // Result views write state, data, msg and error in that order. Of these three, only FAIL
        // has error true.
        assertEquals("{\"state\":\"SUCCESS\",\"data\":[1],\"msg\":\"done\",\"error\":false}", show("success").body());
        assertEquals("{\"state\":\"FAIL\",\"data\":null,\"msg\":\"bad\",\"error\":true}", show("fail").body());
        HttpResponse<String> result = show("result");
        assertEquals("{\"state\":\"WARN\",\"data\":null,\"msg\":\"w\",\"error\":false}", result.body());
        assertEquals("application/json;charset=UTF-8", header(result, "Content-Type"));
    }

    @Test
    void textRedirectAndDispatch() throws Exception {
        HttpResponse<String> text = show("text");
        assertEquals("plain", text.body());
        assertEquals("text/plain;charset=UTF-8", header(text, "Content-Type"));
        HttpResponse<String> redirect = show("redirect");
        assertEquals(302, redirect.statusCode());
        // The Location is the route path as given, not an absolute URL.
        assertEquals("/w/views/show?kind=text", header(redirect, "Location"));
        HttpResponse<String> dispatch = show("dispatch");
        assertEquals(200, dispatch.statusCode());
        // The dispatch reaches the not-found page, yet the status stays 200.
        assertTrue(dispatch.body().contains("404 - page not found"));
    }

    @Test
    void jspAndFreemarkerRenderRequestAttributes() throws Exception {
        String ftl = show("ftl").body();
        // Both template engines get the same request attributes, so one loop asserts the same
        // title and list item for each.
        for (String body : new String[]{show("jsp").body(), ftl}) {
            assertTrue(body.contains("<title>T</title>") && body.contains("<li>7: w</li>"), body);
        }
        // basePath is the context path
        assertTrue(ftl.contains("<a href=\"/\">home</a>"), ftl);
    }

    @Test
    void downloadAndImageStreamTheirBytes() throws Exception {
        HttpResponse<String> download = show("download");
        assertEquals("abc", download.body());
        assertEquals("attachment;fileName=a.txt", header(download, "Content-Disposition"));
        HttpResponse<String> image = show("image");
        assertEquals("png", image.body());
        assertTrue(header(image, "Content-Type").startsWith("image/*"));
        assertEquals("no-cache", header(image, "Cache-Control"));
    }

    @Test
    void failIsJsonForAjaxAndTheErrorPageOtherwise() throws Exception {
        // The X-Requested-With header marks the call as ajax. That turns the failure into a JSON
        // FAIL result carrying d1 instead of the HTML error page.
        assertEquals("{\"state\":\"FAIL\",\"data\":\"d1\",\"msg\":\"oops\",\"error\":true}",
                ExampleServer.send(HttpRequest.newBuilder(URI.create(ExampleServer.BASE + "/w/views/show?kind=x"))
                        .header("X-Requested-With", "XMLHttpRequest")).body());
        String page = show("x").body();
        assertTrue(page.contains("500 - server error") && page.contains("<p>oops</p><p>d1</p>"), page);
    }

    private static HttpResponse<String> show(String kind) throws IOException {
        return ExampleServer.get("/w/views/show?kind=" + kind);
    }

    private static String header(HttpResponse<String> response, String name) {
        // A missing header becomes an empty string, so assertEquals reports a value mismatch
        // instead of failing on an empty Optional.
        return response.headers().firstValue(name).orElse("");
    }
}
