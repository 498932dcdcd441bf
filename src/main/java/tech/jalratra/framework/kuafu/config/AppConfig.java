/*
 * Holds the framework's configuration as one JSON tree, built when the class initialises: the
 * bundled defaults are read first, then an app file is merged in. Getters look a key up in a
 * concurrent cache, parse the value from the tree on a miss and cache any non-null result under
 * that key. set() writes only to the cache, so a set value shadows the tree for getters asking for
 * a compatible type. reloadAllConfig() empties the cache and rebuilds the tree in the same order.
 */
package tech.jalratra.framework.kuafu.config;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ObjectUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tech.jalratra.framework.kuafu.kits.JSONKit;
import tech.jalratra.framework.kuafu.kits.ObjectKit;
import tech.jalratra.framework.kuafu.kits.StringKit;

/**
 * about : app配置文件管理类
 */
public class AppConfig {
    private static final Logger LOGGER = LogManager.getLogger("jalratra");

    /**
     * Replaced on every load; all getters read whichever tree is current.
     */
    private static JsonNode CONFIG = null;
    /**
     * One entry per key, whatever type was last cached for it; ConcurrentHashMap rejects null keys
     * and values.
     */
    private static final ConcurrentHashMap<String, Object> CONFIG_CACHE = new ConcurrentHashMap<>();

    static {
        LOGGER.info("******** 开始尝试加载配置文件 ********");
        loadDefaultConfig();
        loadAppConfig();
    }

    private static void loadDefaultConfig() {
        // The leading slash resolves the name from the classpath root.
        InputStream is = AppConfig.class.getResourceAsStream("/default-config.json");
        // Thrown from the static block, this stops the class from initialising, so every later use
        // of AppConfig fails.
        if (is == null)
            throw new Error("框架默认配置文件(default-config.json)未找到");
        try {
            // The bytes are decoded with the platform default charset.
            CONFIG = JSONKit.toJsonObject(new String(IoUtil.readBytes(is)));
            LOGGER.info("加载【框架默认配置】成功");
        } finally {
            // Runs even when parsing throws, so the stream is always closed.
            IoUtil.close(is);
        }
    }

    private static void loadAppConfig() {
        // The dev file wins: when it exists, app-config.json is never opened.
        InputStream is = AppConfig.class.getResourceAsStream("/app-config-dev.json");
        String configType = null;
        if (is != null) {
            configType = "开发环境app配置";
            LOGGER.info("检测到【开发环境app配置(app-config-dev.json)】，加载中...");
        }
        if (is == null) {
            configType = "生产环境app配置";
            is = AppConfig.class.getResourceAsStream("/app-config.json");
            // With neither app file present, the defaults stay as the whole configuration.
            if (is == null)
                LOGGER.warn("未检测到app配置(app-config.json)");
            else {
                LOGGER.info("检测到【生产环境app配置(app-config.json)】，加载中...");
                CONFIG = JSONKit.merge(CONFIG, is);
            }
        } else
            CONFIG = JSONKit.merge(CONFIG, is);
        LOGGER.info("加载【" + configType + "】成功");
    }

    public static JsonNode getAsTreeNode(final String key) {
        return getAsObject(key, JsonNode.class);
    }

    /**
     * Example: getAsObject("system.server.port", Integer.class) returns a cached Integer at once,
     * otherwise parses the tree, caches and returns it.
     */
    public static <T> T getAsObject(final String key, final Class<T> clazz) {
        // The cache is keyed by key alone, not by type, so a cached object of another type is passed
        // over and the value is read from the tree again.
        Object o = CONFIG_CACHE.get(key);
        if (clazz.isInstance(o))
            return (T) o;
        T t = null;
        try {
            t = JSONKit.getValueAs(CONFIG, key, clazz);
        } catch (Exception e) {
            // A parse failure is only logged and the method returns null.
            LOGGER.warn("从default_config解析 " + key + " 失败，请检查key和json数据格式是否匹配", e);
        }
        // Null results are not cached, so a missing key is looked up again on every call. A value
        // already cached as another type stays.
        if (t != null)
            CONFIG_CACHE.putIfAbsent(key, t);
        return t;
    }

    public static String getAsString(final String key) {
        return getAsObject(key, String.class);
    }

    /**
     * The defaulted getters return the default only when the value is null, whether missing or
     * unparseable.
     */
    public static String getAsString(final String key, final String defaultValue) {
        String v = getAsString(key);
        return ObjectUtil.defaultIfNull(v, defaultValue);
    }

    public static Integer getAsInt(final String key) {
        return getAsObject(key, Integer.class);
    }

    public static Integer getAsInt(final String key, final int defaultValue) {
        Integer v = getAsInt(key);
        return ObjectUtil.defaultIfNull(v, defaultValue);
    }

    public static Long getAsLong(final String key) {
        return getAsObject(key, Long.class);
    }

    public static Long getAsLong(final String key, final long defaultValue) {
        Long v = getAsLong(key);
        return ObjectUtil.defaultIfNull(v, defaultValue);
    }

    public static Boolean getAsBoolean(final String key) {
        return getAsObject(key, Boolean.class);
    }

    public static Boolean getAsBoolean(final String key, final Boolean defaultValue) {
        Boolean v = getAsBoolean(key);
        return ObjectUtil.defaultIfNull(v, defaultValue);
    }

    public static Double getAsDouble(final String key) {
        return getAsObject(key, Double.class);
    }

    public static Double getAsDouble(final String key, final Double defaultValue) {
        Double v = getAsDouble(key);
        return ObjectUtil.defaultIfNull(v, defaultValue);
    }

    public static HashMap<String, String> getAsStringMap(final String key) {
        Object o = CONFIG_CACHE.get(key);
        // Any HashMap cached under the key is returned as it stands, including one stored through
        // set().
        if (o instanceof HashMap)
            return (HashMap<String, String>) o;
        // The map is cached under the same key as the tree node, unless the node is cached there
        // already. A missing key gives null.
        HashMap<String, String> map = (HashMap<String, String>) ObjectKit.ifNotNull(getAsTreeNode(key), node -> JSONKit.toStringMap(node.toString()));
        if (map != null)
            CONFIG_CACHE.putIfAbsent(key, map);
        return map;
    }

    public static <T> List<T> getAsList(final String key, final Class<T> clazz) {
        Object o = CONFIG_CACHE.get(key);
        // An empty cached list passes this check for any element class, because allMatch is true
        // on an empty stream.
        if (o instanceof List && ((List<?>) o).stream().allMatch(clazz::isInstance))
            return (List<T>) o;
        List<T> list = null;
        try {
            list = JSONKit.getValueAsList(CONFIG, key, clazz);
        } catch (Exception e) {
            // Unlike getAsObject, a failure here is logged as an error; null is still returned.
            LOGGER.error("从config解析 " + key + " 失败，请检查key和json数据格式是否匹配", e);
        }
        if (list != null)
            CONFIG_CACHE.putIfAbsent(key, list);
        return list;
    }

    public static List<String> getAsStringList(final String key) {
        return getAsList(key, String.class);
    }

    public static List<Integer> getAsIntList(final String key) {
        return getAsList(key, Integer.class);
    }

    public static <E extends Enum<E>> E getAsEnum(final String key, final Class<E> clazz) {
        String value = getAsString(key);
        // A missing, empty or blank value gives null instead of an enum constant.
        if (StringKit.isBlank(value))
            return null;
        // The text must match a constant name exactly, case included, or Enum.valueOf throws
        // IllegalArgumentException.
        return Enum.valueOf(clazz, value);
    }

    public static void set(final String key, final Object value) {
        // Only the cache changes; the tree keeps its value, and a null key or value throws
        // NullPointerException.
        CONFIG_CACHE.put(key, value);
    }

    public static void reloadAllConfig() {
        // The defaults are reread and the app file merged over them, so a key removed from the file
        // is gone. Every value from set() is dropped.
        CONFIG_CACHE.clear();
        // The default file replaces the whole tree before the app file is merged in again.
        loadDefaultConfig();
        loadAppConfig();
    }
}
