/*
 * Checks hot deployment against the running example. Class files added to, changed in or removed
 * from the test-classes folder must make a controller routed, re-routed and unrouted, and config
 * files appearing there or disappearing must reload AppConfig. Each change is made by an atomic
 * move or a delete, and each test then polls until the server shows the change.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.jalratra.example.data.JobKit;
import tech.jalratra.framework.kuafu.plugins.hotdeploy.HotDeployHandler;

/**
 * With system.run.hotdeploy on, the folder rebel.xml names (target/test-classes) is watched while the
 * app runs.
 */
class HotDeployJobTest {
    private static Path classes;

    @BeforeAll
    static void start() throws Exception {
        ExampleServer.start();
        // classes is the folder this test class was loaded from, which is the watched folder.
        classes = Paths.get(HotDeployJobTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /**
     * Polls until the condition holds; the monitor looks every 800 ms.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            // Fails after 20 seconds instead of waiting forever; 100 ms between checks is well
            // under the monitor's 800 ms period.
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(100);
        }
    }

    /**
     * Compiles the controller elsewhere and moves its class file into the watched folder in one step.
     */
    private static void deploy(String name, String body) throws Exception {
        // Compiling into a sibling folder keeps the half-written class file out of the watched
        // folder.
        Path out = Files.createDirectories(classes.resolveSibling("job-hot"));
        Path source = Files.writeString(out.resolve(name + ".java"), "package tech.jalratra.example.data;\n"
                + "import tech.jalratra.framework.kuafu.view.View;\n"
                + "@tech.jalratra.framework.kuafu.controller.annotation.Controller public class " + name + " {" + body + "}");
        // Compiles with the test JVM's class path so that View and the Controller annotation
        // resolve; a result of 0 means the compile succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), "-d", out.toString(), source.toString()));
        String file = "tech/jalratra/example/data/" + name + ".class";
        // ATOMIC_MOVE makes the class file appear whole, and REPLACE_EXISTING lets the second
        // deploy overwrite the first.
        Files.move(out.resolve(file), classes.resolve(file), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    void controllerClassIsRoutedReRoutedAndUnrouted() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        HotDeployHandler.registerExtraMonitor(log -> seen.add(log.getChangeType() + " " + log.getPath()));
        long stamp = System.currentTimeMillis();
        String name = "HotJob" + stamp + "Controller";
        String path = "/hotJob" + stamp + "/hello";
        Path file = classes.resolve("tech/jalratra/example/data/" + name + ".class");
        try {
            deploy(name, "public View hello() { return View.text(\"hot\"); }");
            await(() -> ExampleServer.get(path).body().equals("hot"));
            // The added field changes the class file but not the answer, so the test waits for the
            // UPDATE log entry and then checks that the route still answers hot.
            deploy(name, "public View hello() { return View.text(\"hot\"); } int changed;");
            await(() -> seen.contains("UPDATE tech.jalratra.example.data." + name));
            assertEquals("hot", JobKit.text(path));
            Files.delete(file);
            await(() -> ExampleServer.get(path).statusCode() == 404);
        } finally {
            // Removes the class even after a failed assertion, so a later run starts without it.
            Files.deleteIfExists(file);
        }
    }

    /**
     * A created, then a deleted *-config.json file each reload the config, which drops a value set at runtime.
     */
    @Test
    void configFileChangesReloadTheConfig() throws Exception {
        Path file = classes.resolve("job-hot-config.json");
        // The draft is written beside the folder and then moved in, so the watcher sees only a
        // complete file.
        Path draft = Files.writeString(classes.resolveSibling("job-hot-config.json"), "{}");
        for (int i = 0; i < 2; i++) {
            assertEquals("changed", JobKit.text("/jobConfig/set?key=job.config.name&value=changed"));
            if (i == 0) {
                Files.move(draft, file, StandardCopyOption.ATOMIC_MOVE);
            } else {
                Files.delete(file);
            }
            // Both the creation on the first pass and the deletion on the second must bring name
            // back to kuafu.
            await(() -> JobKit.json("/jobConfig/get").get("string").asText().equals("kuafu"));
        }
    }
}
