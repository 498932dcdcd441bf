package tech.jalratra.framework.kuafu.kits;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * JSON工具，所有方法共用一个Jackson ObjectMapper；解析失败时抛出UncheckedIOException
 */
public class JSONKit {

    /**
     * One mapper is shared by all callers and configured once, in the static block. ObjectMapper
     * may be used from many threads once it is configured, but changing a setting later affects
     * every caller.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // Partial JSON (request bodies, db columns) may hold fields the target type lacks.
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Dates are written as "yyyy-MM-dd HH:mm:ss" in the local time zone.
        MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        MAPPER.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        // Jackson otherwise formats dates in UTC. The JVM default zone is read once at class load,
        // so later changes to the default zone are not picked up.
        MAPPER.setTimeZone(TimeZone.getDefault());
    }

    /**
     * The JSON text of the object.
     */
    public static String toJson(Object obj) {
        try {
            // A null obj gives the text "null".
            return MAPPER.writeValueAsString(obj);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Parses JSON text into a tree.
     */
    public static JsonNode toJsonObject(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Deep-merges the JSON read from the stream over the node and returns the result: objects are
     * merged key by key, any other value (arrays included) replaces the old one. The node is
     * changed in place; an empty stream leaves it unchanged.
     */
    public static JsonNode merge(JsonNode mainNode, InputStream is) {
        JsonNode updateNode;
        try {
            updateNode = MAPPER.readTree(is);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // readTree may give null or a MissingNode for empty input. Both leave mainNode as it is.
        if (updateNode == null || updateNode.isMissingNode()) {
            return mainNode;
        }
        return merge(mainNode, updateNode);
    }

    private static JsonNode merge(JsonNode mainNode, JsonNode updateNode) {
        if (mainNode instanceof ObjectNode && updateNode instanceof ObjectNode) {
            ObjectNode target = (ObjectNode) mainNode;
            // A key missing from target gives merge(null, value), which returns the update value
            // as is. A JSON null in the update is set as a NullNode, not removed.
            updateNode.fields().forEachRemaining(e -> target.set(e.getKey(), merge(target.get(e.getKey()), e.getValue())));
            return target;
        }
        // Any non-object pair is won by the update outright, and mainNode is then left untouched.
        // Callers must use the return value, not the argument.
        return updateNode;
    }

    /**
     * The value under a dotted key such as "a.b.c", converted to clazz; null when a key is
     * missing.
     */
    public static <T> T getValueAs(JsonNode node, String key, Class<T> clazz) {
        return toObject(find(node, key), getTypeFactory().constructType(clazz));
    }

    /**
     * The array under a dotted key such as "a.b.c", as a list of clazz; null when a key is
     * missing.
     */
    public static <T> List<T> getValueAsList(JsonNode node, String key, Class<T> clazz) {
        return toObject(find(node, key), getTypeFactory().constructCollectionType(List.class, clazz));
    }

    private static JsonNode find(JsonNode node, String key) {
        // The dot is escaped because split takes a regex.
        for (String name : key.split("\\.")) {
            // A missing segment stops the walk. For example, "a.x.c" on {"a":{"b":1}} gives null
            // at x.
            if (node == null) {
                return null;
            }
            node = node.get(name);
        }
        return node;
    }

    /**
     * Parses a JSON object into a HashMap of strings.
     */
    public static Map<String, String> toStringMap(String json) {
        // A HashMap, so the key order of the JSON is not kept.
        return toObject(json, getTypeFactory().constructMapType(HashMap.class, String.class, String.class));
    }

    /**
     * Parses a JSON object into a map with the given key and value types.
     */
    public static <K, V> Map<K, V> toObjectMap(String json, Class<K> keyClass, Class<V> valueClass) {
        return toObject(json, getTypeFactory().constructMapType(HashMap.class, keyClass, valueClass));
    }

    /**
     * Parses JSON text into an object of clazz; null text gives null.
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        return toObject(json, getTypeFactory().constructType(clazz));
    }

    /**
     * Parses JSON text into an object of the Jackson type (e.g. a parametric type); null text
     * gives null.
     */
    public static <T> T toObject(String json, JavaType type) {
        // Only null is short-circuited; empty or blank text still goes to Jackson.
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Converts a JSON tree into an object of the Jackson type; a null node gives null.
     */
    public static <T> T toObject(JsonNode node, JavaType type) {
        if (node == null) {
            return null;
        }
        try {
            return MAPPER.treeToValue(node, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Parses a JSON array into an array of clazz; null text gives null.
     */
    public static <T> T[] toObjectArray(String json, Class<T> clazz) {
        return toObject(json, getTypeFactory().constructArrayType(clazz));
    }

    /**
     * The mapper's TypeFactory, for building generic types.
     */
    public static TypeFactory getTypeFactory() {
        return MAPPER.getTypeFactory();
    }
}
