package tech.jalratra.framework.kuafu.kits;

import java.util.LinkedHashMap;

/**
 * 键值对Map，保持插入顺序
 */
public class Kv extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * An empty Kv.
     */
    public static Kv create() {
        return new Kv();
    }

    /**
     * A Kv from alternating keys and values, e.g. of("name", "Tom", "age", 3); keys are taken by
     * String.valueOf, and a last key without a value maps to null.
     *
     * @param keyAndValues 交替的键和值
     * @return Kv
     */
    public static Kv of(Object... keyAndValues) {
        Kv kv = new Kv();
        for (int i = 0; i < keyAndValues.length; i += 2) {
            // Steps by pairs. For example, of("a", 1, "b") gives {a=1, b=null}, and a null key
            // becomes the string "null".
            kv.put(String.valueOf(keyAndValues[i]), i + 1 < keyAndValues.length ? keyAndValues[i + 1] : null);
        }
        return kv;
    }
}
