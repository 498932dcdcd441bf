package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.jalratra.example.data.JobKit;

/**
 * The hooks of JobBoot, each logged with the main data source it saw.
 */
class BootHooksJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    /**
     * The pre-boot handler runs before the data sources exist; the booted handlers run once each, by @Priority,
     * unannotated last.
     */
    @Test
    void preHandlerRunsFirstThenBootedHandlersByPriority() throws Exception {
        // pre:null means no main source existed yet. Each booted handler saw "main", in priority
        // order.
        assertEquals("[\"pre:null\",\"first:main\",\"second:main\",\"last:main\"]", JobKit.text("/jobBoot/log"));
    }
}
