package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * The example starts from its main with app-config.json, serves, and a JVM stop closes Tomcat
 * and runs the shutdown hooks.
 */
class StartStopJobTest {
    @Test
    void childJvmStartsServesAndStopsOnSigterm() throws Exception {
        // the app's classes and the jars, without target/test-classes (so no app-config-dev.json), laid out as
        // classes/ beside webapp/ in a folder whose path has a space
        Path root = Path.of("target", "start stop").toAbsolutePath();
        FileUtils.copyDirectory(new File("target/classes"), root.resolve("classes").toFile());
        FileUtils.copyDirectory(new File("src/main/webapp"), root.resolve("webapp").toFile());
        // The copied classes come first, then only the test JVM's jars. Folders such as
        // target/classes and target/test-classes are dropped, so the child sees only the copy.
        String classPath = Stream.concat(Stream.of(root.resolve("classes").toString()),
                Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                        .filter(p -> p.endsWith(".jar")))
                .collect(Collectors.joining(File.pathSeparator));
        // stdout and stderr share this file, and it is read only after the child has exited.
        File log = File.createTempFile("example-child", ".log");
        // Started with the same Java as the test JVM, found through java.home.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=UTF-8", "-cp", classPath,
                "tech.jalratra.example.ExampleApplication")
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest hello = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8090/user/hello?name=child"))
                    .timeout(Duration.ofSeconds(10)).build();
            String body = null;
            long deadline = System.currentTimeMillis() + 60_000;
            // Connection errors are expected while Tomcat starts and are retried every 200 ms. If
            // the child dies or 60 s pass, body stays null and the next assertion fails.
            while (body == null && child.isAlive() && System.currentTimeMillis() < deadline) {
                try {
                    body = client.send(hello, HttpResponse.BodyHandlers.ofString()).body();
                } catch (IOException e) {
                    Thread.sleep(200);
                }
            }
            assertEquals("{\"hello\":\"child\"}", body);
            // destroy asks for a normal termination (SIGTERM on Unix), which lets shutdown hooks
            // run. waitFor returns false if the child has not exited within 30 s.
            child.destroy();
            assertTrue(child.waitFor(30, TimeUnit.SECONDS));
            String out = Files.readString(log.toPath(), StandardCharsets.UTF_8);
            // listen address, port and context path of app-config.json
            assertTrue(out.contains("http://127.0.0.1:8090/"), out);
            // Tomcat's stop destroys MainContextFilter, whose banner comes just before the ShutdownRegistry hooks
            // (Tomcat's own stop lines go through java.util.logging, which the JVM resets at shutdown)
            assertTrue(out.contains("\u5e94\u7528\u5173\u95ed\u4e2d"), out);
        } finally {
            // Kills the child when an assertion failed before it stopped; after a normal exit this
            // has no effect.
            child.destroyForcibly();
            log.delete();
        }
    }

    @Test
    void configuredErrorPageAnswersAnUnknownPath() throws Exception {
        ExampleServer.start();
        HttpResponse<String> response = ExampleServer.get("/w/none/x");
        assertEquals(404, response.statusCode());
        assertTrue(response.body().contains("404 - page not found"));
    }
}
