/*
 * Checks that stopping the example JVM runs each shutdown hook once. The test starts
 * ExampleApplication as a separate process on a free port, registers a hook at runtime over HTTP,
 * stops the process and then reads the hooks file, which must hold boot and then late.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The example started in its own JVM (on a free port, with JobShutdownController's hooks writing to a
 * file) and stopped as a JVM stop does.
 */
class ShutdownHooksJobTest {
    @Test
    void stoppingTheAppRunsEachRegisteredHookOnce() throws Exception {
        Path classes = Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        Path dir = Files.createDirectories(classes.resolveSibling("job-shutdown"));
        Path hooks = dir.resolve("hooks.log");
        Files.deleteIfExists(hooks);
        int port;
        // Binding port 0 lets the system pick a free port, which is released again before the app
        // takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // This folder comes before test-classes on the class path, so its app-config-dev.json wins; it is also
        // the app's Tomcat base, apart from the running example's.
        Files.writeString(dir.resolve("app-config-dev.json"), Files.readString(classes.resolve("app-config-dev.json"))
                .replaceFirst("\"port\": *\\d+", "\"port\": " + port));
        List<String> classPath = new ArrayList<>(List.of(classes.resolveSibling("classes").toString(), dir.toString(),
                classes.toString()));
        // Only jar entries are copied from the test class path, since the three folders are
        // already listed above.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.endsWith(".jar")) {
                classPath.add(entry);
            }
        }
        // job.shutdown.file tells the app's hooks where to write; output and errors go to app.log
        // in the same folder.
        Process app = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", String.join(File.pathSeparator, classPath), "-Djob.shutdown.file=" + hooks, "-Dcatalina.base=" + dir,
                ExampleApplication.class.getName()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("app.log").toFile()).start();
        try {
            URI added = URI.create("http://127.0.0.1:" + port + "/jobShutdown/add?name=late");
            long deadline = System.currentTimeMillis() + 60_000;
            while (true) {
                try {
                    // A successful call both shows that the app is up and registers the late hook
                    // after boot.
                    assertEquals("added", ExampleServer.send(HttpRequest.newBuilder(added)).body());
                    break;
                } catch (IOException e) {
                    // Gives up once the process has exited or 60 seconds have passed.
                    assertTrue(app.isAlive() && System.currentTimeMillis() < deadline, "the app did not start");
                    Thread.sleep(200);
                }
            }
            // destroy requests a normal termination, under which the JVM runs its shutdown hooks,
            // unlike destroyForcibly.
            app.destroy();
            assertTrue(app.waitFor(30, TimeUnit.SECONDS));
            assertEquals(List.of("boot", "late"), Files.readAllLines(hooks));
        } finally {
            // Kills the process if it is still alive, for example after a failed assertion.
            app.destroyForcibly();
        }
    }
}
