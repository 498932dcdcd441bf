package tech.jalratra.example.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import tech.jalratra.framework.kuafu.boot.bootedhandler.IBootedHandler;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.shutdown.ShutdownRegistry;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Shutdown hooks that append their name to the file named by the system property job.shutdown.file, which only
 * the app the shutdown test starts has: "boot" registered after boot, more by /jobShutdown/add.
 */
@Controller
public class JobShutdownController implements IBootedHandler {
    private static void register(String name) {
        String file = System.getProperty("job.shutdown.file");
        // Without the property no hook is registered, yet add still answers "added".
        if (file == null) {
            return;
        }
        ShutdownRegistry.register(() -> {
            try {
                // CREATE with APPEND keeps earlier lines, so the file collects one name per line
                // from every hook that ran.
                Files.writeString(Paths.get(file), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                // A failed write surfaces from the hook as an UncheckedIOException.
                throw new UncheckedIOException(e);
            }
        });
    }

    @Override
    public void handle() {
        // Runs in the booted pass, before any name that /jobShutdown/add registers.
        register("boot");
    }

    public View add(String name) {
        register(name);
        return View.text("added");
    }
}
