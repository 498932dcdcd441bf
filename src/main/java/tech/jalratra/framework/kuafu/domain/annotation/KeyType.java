/*
 * Two key kinds, each carrying the DDL word that toString returns; for NORMAL that word is the
 * empty string.
 */
package tech.jalratra.framework.kuafu.domain.annotation;

/**
 * 索引类型；toString()是DDL中写在key前面的词，例如 "primary key"、"key"
 */
public enum KeyType {
    PRIMARY("primary"),

    NORMAL("");

    private final String value;

    KeyType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
