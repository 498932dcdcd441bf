/*
 * Checks that configuration reads come from the dev app file laid deeply over the defaults, and
 * that the typed getters convert values, fall back to defaults and return null the way the
 * assertions expect. All tests read one static AppConfig, so a value given to set() stays in force
 * until reloadAllConfig rereads the files. The last test rewrites the dev resource file on disk,
 * reloads, and then restores and reloads again in a finally block so that later tests see the
 * original values.
 */
package tech.jalratra.framework.kuafu.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tech.jalratra.framework.kuafu.db.transaction.TransactionLevel;

/**
 * app-config-dev.json (test resources) merged deeply over default-config.json, read through the typed getters.
 */
class AppConfigTest {

    /**
     * Target of getAsObject: the members x and y of rule.point are bound onto these public fields.
     */
    public static class Point {
        public int x;
        public String y;
    }

    @Test
    void appFileIsMergedDeeplyOverTheDefaults() {
        assertEquals(18181, AppConfig.getAsInt("system.server.port"));
        assertEquals("HTTP/1.1", AppConfig.getAsString("system.server.protocol"));
        assertEquals(false, AppConfig.getAsBoolean("system.run.request.cors"));
        // List assertions compare elements in order, because List.equals is ordered.
        assertEquals(List.of("*.js", "/rulef/list/*", "/RuleF/Ex"), AppConfig.getAsStringList("system.run.request.resources.exclude"));
        assertEquals(List.of("insert", "save", "update", "del"), AppConfig.getAsStringList("system.run.db.transaction.autoOpenPrefix"));
    }

    @Test
    void typedGettersConvertAndDefault() {
        assertEquals("kuafu", AppConfig.getAsString("rule.name"));
        assertEquals(7, AppConfig.getAsInt("rule.count"));
        // 5000000000 is above the int maximum of 2147483647, so this key can only be read whole
        // through getAsLong.
        assertEquals(5000000000L, AppConfig.getAsLong("rule.big"));
        assertEquals(true, AppConfig.getAsBoolean("rule.on"));
        // Exact double comparison works here because 2.5 is exactly representable in binary.
        assertEquals(2.5, AppConfig.getAsDouble("rule.ratio"));
        assertEquals(List.of("a", "b"), AppConfig.getAsList("rule.tags", String.class));
        assertEquals(Map.of("k", "v"), AppConfig.getAsStringMap("rule.map"));
        // The enum constant is found from the stored text by its name.
        assertEquals(TransactionLevel.READ_COMMITTED, AppConfig.getAsEnum("rule.level", TransactionLevel.class));
        Point point = AppConfig.getAsObject("rule.point", Point.class);
        assertEquals(1, point.x);
        assertEquals("z", point.y);
        // The tree node returned for "rule" is walked child by child with get, the same path that
        // "rule.point.y" names.
        assertEquals("z", AppConfig.getAsTreeNode("rule").get("point").get("y").asText());
        // A path that goes on below a string leaf gives null rather than an error.
        assertNull(AppConfig.getAsString("rule.name.deeper"));
        assertNull(AppConfig.getAsEnum("rule.nolevel", TransactionLevel.class));
        // Each two-argument form returns its fallback only because rule.none is absent from both
        // files.
        assertEquals("d", AppConfig.getAsString("rule.none", "d"));
        assertEquals(3, AppConfig.getAsInt("rule.none", 3));
        assertEquals(4L, AppConfig.getAsLong("rule.none", 4L));
        assertEquals(true, AppConfig.getAsBoolean("rule.none", true));
        assertEquals(0.5, AppConfig.getAsDouble("rule.none", 0.5));
    }

    @Test
    void oneKeyReadsAsAnyTypeInEitherOrder() {
        // One key is read as a string and then as an int, to show that a read of one type does not
        // fix the type for later reads.
        assertEquals("7", AppConfig.getAsString("rule.count"));
        assertEquals(7, AppConfig.getAsInt("rule.count"));
        // The map is read as a tree, then as a map, then as a tree again, so neither order changes
        // what the other read returns.
        assertEquals("v", AppConfig.getAsTreeNode("rule.map").get("k").asText());
        assertEquals(Map.of("k", "v"), AppConfig.getAsStringMap("rule.map"));
        assertEquals("v", AppConfig.getAsTreeNode("rule.map").get("k").asText());
        // An absent key read as a map gives null, not an empty map.
        assertNull(AppConfig.getAsStringMap("rule.nomap"));
    }

    @Test
    void setShadowsTheFileUntilReloadWhichRereadsIt() throws Exception {
        // The value passed to set() shadows the file's 7 until the next reload.
        AppConfig.set("rule.count", 8);
        assertEquals(8, AppConfig.getAsInt("rule.count"));
        // Turning the classpath URL into a Path only works while the resource sits on the file
        // system, not inside a jar.
        Path file = Path.of(AppConfig.class.getResource("/app-config-dev.json").toURI());
        String original = Files.readString(file);
        try {
            // The rewritten file has no name key, so the reload can be seen to reread the app file
            // rather than merge into what was already held.
            Files.writeString(file, "{\"rule\": {\"count\": 9, \"added\": \"yes\"}}", StandardCharsets.UTF_8);
            AppConfig.reloadAllConfig();
            assertEquals(9, AppConfig.getAsInt("rule.count"));
            assertEquals("yes", AppConfig.getAsString("rule.added"));
            // Null here shows that rule.name came only from the dev file and has no value in the
            // defaults.
            assertNull(AppConfig.getAsString("rule.name"));
        } finally {
            // Restoring in finally and reloading again keeps the rewritten file, and its values in
            // memory, from reaching later tests.
            Files.writeString(file, original, StandardCharsets.UTF_8);
            AppConfig.reloadAllConfig();
        }
        // Getting 7 back shows that the reload also dropped the 8 given to set().
        assertEquals(7, AppConfig.getAsInt("rule.count"));
        assertTrue(AppConfig.getAsBoolean("rule.on"));
    }
}
