/*
 * Immutable holder of one table key: its KeyType, its name and its column names. It is built
 * either from a @Key annotation or from the three values directly.
 */
package tech.jalratra.framework.kuafu.domain;

import tech.jalratra.framework.kuafu.domain.annotation.Key;
import tech.jalratra.framework.kuafu.domain.annotation.KeyType;

/**
 * 索引定义：类型、名称（主键为空字符串）和列名
 */
public class KeyDefinition {
    private final KeyType type;
    private final String name;
    private final String[] columns;

    /**
     * 由@Domain(keys=...)中的@Key注解生成
     */
    public KeyDefinition(Key key) {
        this(key.type(), key.name(), key.columns());
    }

    /**
     * @param type    索引类型
     * @param name    索引名称，主键使用空字符串
     * @param columns 列名
     */
    public KeyDefinition(KeyType type, String name, String[] columns) {
        this.type = type;
        this.name = name;
        // The array is kept and returned as passed, so later changes by the caller or by a
        // getColumns user show through this definition.
        this.columns = columns;
    }

    public KeyType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String[] getColumns() {
        return columns;
    }
}
