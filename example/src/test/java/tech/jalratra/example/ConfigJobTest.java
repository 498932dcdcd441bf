/*
 * Checks AppConfig through the /jobConfig routes of the running example. The typed getters must
 * read values of each kind from the merged config, and a value set at runtime must stay visible
 * until a reload restores the file's value.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.jalratra.example.data.JobKit;

/**
 * AppConfig as the app reads the job.config keys of app-config-dev.json (/jobConfig/...).
 */
class ConfigJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @Test
    void typedGettersReadTheMergedConfig() throws Exception {
        // Parsed trees are compared, so key order doesn't matter; 9000000000 is beyond the int
        // range, which is what the long getter must handle.
        assertEquals(JobKit.parse("{\"string\":\"kuafu\",\"int\":3,\"long\":9000000000,\"boolean\":true,\"double\":0.25,"
                + "\"list\":[\"a\",\"b\"],\"map\":{\"k\":\"v\"},\"enum\":\"SERIALIZABLE\",\"object\":{\"x\":1,\"y\":2},"
                + "\"tree\":2,\"default\":5}"), JobKit.json("/jobConfig/get"));
    }

    /**
     * A set value shadows the file until reloadAllConfig drops it.
     */
    @Test
    void setShadowsTheFileUntilReload() throws Exception {
        assertEquals("changed", JobKit.text("/jobConfig/set?key=job.config.name&value=changed"));
        assertEquals("changed", JobKit.json("/jobConfig/get").get("string").asText());
        // The reload route answers with the value after reloading, which is back to the file's
        // kuafu.
        assertEquals("kuafu", JobKit.text("/jobConfig/reload"));
    }
}
