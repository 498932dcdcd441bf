/*
 * Wraps a raw SQL fragment so that it can be told apart from an ordinary bound value. Instances
 * are immutable and are created only through new_. toString returns the fragment unchanged.
 */
package tech.jalratra.framework.kuafu.db.sql;

import java.io.Serializable;

/**
 * Sql表达式：作为值传入时原样写入语句，不作为?参数绑定，例如 Exp.new_("default")、Exp.new_("count+1")
 */
public class Exp implements Serializable {
    private final String value;

    private Exp(String value) {
        this.value = value;
    }

    /**
     * 创建一个表达式
     *
     * @param value 直接写入sql的片段
     * @return
     */
    public static Exp new_(String value) {
        return new Exp(value);
    }

    public String getValue() {
        return value;
    }

    /**
     * 即表达式本身，拼接语句时使用
     */
    @Override
    public String toString() {
        return value;
    }
}
