/*
 * Runtime annotation placed on fields to describe a table column: its SQL type, name, length,
 * decimal precision, comment, primary-key and value-generation settings, zerofill, nullability,
 * default value and signedness, plus a temp flag and an xss flag.
 */
package tech.jalratra.framework.kuafu.domain.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列的标注
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
    ColumnType type()default ColumnType.DEFAULT;
    String name()default ""; //字段名称,缺省时和字段名一样

    int length()default 0;
    int precision()default 4;//小数点后精度，适用于float，double类型
    String comment()default "";
    boolean isPrimary()default false;
    GenerateFrom generateFrom() default GenerateFrom.DEFAULT;
    boolean zerofill()default false;//是否补零
    boolean notNull()default false;
    // The default is the four-letter string "null", not a Java null, because annotation members
    // cannot default to null.
    String defaultValue() default "null";
    boolean unsigned() default false;

    boolean isTemp()default false; //是否是临时字段，也即不用作表结构的创建

    boolean xss()default true;
}
