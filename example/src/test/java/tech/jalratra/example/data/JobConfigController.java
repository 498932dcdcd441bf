/*
 * Reads the job.config keys through each typed AppConfig getter and returns them as one JSON map.
 * Two more routes change a key or reload all config, then answer the value seen afterwards.
 */
package tech.jalratra.example.data;

import java.util.Map;

import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.db.transaction.TransactionLevel;
import tech.jalratra.framework.kuafu.view.View;

/**
 * The job.config values as the app reads them, and AppConfig.set / reloadAllConfig.
 */
@Controller
public class JobConfigController {
    public View get() {
        String p = "job.config.";
        // The tree entry walks job.config, then point, then y as nodes, reaching the same point
        // that the object entry reads as a map. default gives 5 only while job.config.missing is
        // not set.
        return View.json("string", AppConfig.getAsString(p + "name"), "int", AppConfig.getAsInt(p + "count"),
                "long", AppConfig.getAsLong(p + "big"), "boolean", AppConfig.getAsBoolean(p + "on"),
                "double", AppConfig.getAsDouble(p + "ratio"), "list", AppConfig.getAsStringList(p + "tags"),
                "map", AppConfig.getAsStringMap(p + "map"), "enum", AppConfig.getAsEnum(p + "level", TransactionLevel.class),
                "object", AppConfig.getAsObject(p + "point", Map.class),
                "tree", AppConfig.getAsTreeNode("job.config").get("point").get("y"),
                "default", AppConfig.getAsInt(p + "missing", 5));
    }

    public View set(String key, String value) {
        AppConfig.set(key, value);
        // Reads the key back right after set, so the answer shows whether set took effect in the
        // live config.
        return View.text(AppConfig.getAsString(key));
    }

    public View reload() {
        AppConfig.reloadAllConfig();
        // Answers job.config.name after the reload, which shows whether a value changed by set
        // survived it.
        return View.text(AppConfig.getAsString("job.config.name"));
    }
}
