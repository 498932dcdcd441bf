/*
 * Type-use annotation for one composite index: its KeyType (NORMAL unless set), a required name
 * and the column names it covers; Domain.keys holds an array of them.
 */
package tech.jalratra.framework.kuafu.domain.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 组合（复合）索引标注
 * 
 */
@Target({ElementType.TYPE_USE})
public @interface Key {
    KeyType type() default KeyType.NORMAL;
    String name();
    String[] columns();
}
