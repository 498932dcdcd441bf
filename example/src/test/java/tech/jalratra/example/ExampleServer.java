package tech.jalratra.example;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import tech.jalratra.framework.kuafu.boot.server.tomcat.TomcatStarter;

/**
 * Boots the example application once per test JVM, the way its main does, and sends it HTTP requests.
 * Settings come from src/test/resources/app-config-dev.json (port 8091).
 */
public final class ExampleServer {
    public static final String BASE = "http://127.0.0.1:8091";

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5)).build();

    private static boolean started;

    private ExampleServer() {
    }

    /**
     * Starts the server on a background thread (start() blocks) and waits until it answers.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        Thread thread = new Thread(TomcatStarter::start, "example-server");
        // A daemon thread lets the test JVM exit while Tomcat is still running.
        thread.setDaemon(true);
        thread.start();
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            // Any HTTP status counts as started; only an IOException, such as a refused
            // connection, leads to a 200 ms wait and another try, for up to 60 seconds.
            try {
                get("/");
                started = true;
                return;
            } catch (IOException e) {
                sleep(200);
            }
        }
        throw new IllegalStateException("the example did not start on " + BASE);
    }

    public static HttpResponse<String> get(String path) throws IOException {
        return send(HttpRequest.newBuilder(URI.create(BASE + path)).GET());
    }

    public static HttpResponse<String> post(String path, String contentType, String body) throws IOException {
        return send(HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    public static HttpResponse<String> send(HttpRequest.Builder request) throws IOException {
        try {
            return CLIENT.send(request.timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so the caller can still see that the
            // thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
