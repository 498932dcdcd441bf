/*
 * Turns one reflected field and its optional Column annotation into a resolved column description:
 * name, SQL type, length, precision, key generation, flags and default value. The constructor does
 * all the resolving once, letting explicit annotation values win and filling missing or DEFAULT
 * ones from the field's Java type. Temporary columns keep only their field, name, default value
 * and unsigned flag; type, length, generation and the other flags are skipped and stay at their
 * zero values, so type is null. The setters let later code override any resolved value.
 */
package tech.jalratra.framework.kuafu.domain;

import cn.hutool.core.util.ClassUtil;

import java.lang.reflect.Field;
import java.sql.Time;
import java.util.Date;
import java.util.Objects;

import tech.jalratra.framework.kuafu.domain.annotation.Column;
import tech.jalratra.framework.kuafu.domain.annotation.ColumnType;
import tech.jalratra.framework.kuafu.domain.annotation.GenerateFrom;

/**
 * {@link Column}注解
 */
public class ColumnDefinition {
    private Field field;
    private String name; // 字段名称.默认与属性名称一致
    private ColumnType type; // 字段的类型
    private int length; // 字段的长度.
    private int precision; // 小数位
    private String comment; // 注释
    private boolean isPrimaryKey; // 是否为主键.
    private GenerateFrom generateFrom; // 主键值的生成方式
    private boolean zerofill; // 是否使用zerofill
    private boolean notNull;// 是否不允许为null
    private String defaultValue; // 设置默认值
    private boolean unsigned;// 是否为unsigned
    /**
     * When true the constructor skips type, length, generation and flag resolution.
     */
    private boolean isTemp;
    private boolean xss;// 防跨站脚本

    /**
     * colAnnotation may be null, and every branch then falls back to a default, for example
     * precision 4, an empty comment, xss true and all other flags false.
     */
    public ColumnDefinition(Field field, Column colAnnotation) {
        // Lets later reflective reads and writes reach private fields of the domain class.
        field.setAccessible(true);
        this.field = field;
        // An annotation name of "" counts as unset, so the property name is used.
        this.name = colAnnotation != null && !Objects.equals(colAnnotation.name(), "") ? colAnnotation.name() : field.getName();
        this.isTemp = colAnnotation == null ? false : colAnnotation.isTemp();
        // checkType must run before checkLength and checkGenerateFrom, because both switch on
        // this.type, which is still null until checkType sets it.
        if (!isTemp) {
            checkType(field, colAnnotation);
            checkLength(colAnnotation);
            checkGenerateFrom(colAnnotation);
            this.precision = colAnnotation == null ? 4 : colAnnotation.precision();
            this.comment = colAnnotation == null ? "" : colAnnotation.comment();
            this.isPrimaryKey = colAnnotation == null ? false : colAnnotation.isPrimary();
            this.zerofill = colAnnotation == null ? false : colAnnotation.zerofill();
            this.notNull = colAnnotation == null ? false : colAnnotation.notNull();
            this.xss = colAnnotation == null ? true : colAnnotation.xss();
        }
        // A missing annotation or the literal "null" gives "0" for primitive fields, which cannot
        // hold null, and "null" otherwise; for example an unannotated int gives "0" and an
        // unannotated Integer gives "null". Any other annotated value is kept as written.
        if (colAnnotation == null || "null".equals(colAnnotation.defaultValue())) {
            if (field.getType().isPrimitive()) {
                this.defaultValue = "0";
            } else {
                this.defaultValue = colAnnotation == null ? "null" : colAnnotation.defaultValue();
            }
        } else {
            this.defaultValue = colAnnotation == null ? "null" : colAnnotation.defaultValue();
        }
        // Read even for temporary columns, unlike the flags resolved above.
        this.unsigned = colAnnotation == null ? false : colAnnotation.unsigned();
    }

    /**
     * Chooses how key values are produced and runs for every non-temporary column, not only
     * primary keys. Without an explicit choice it follows the resolved SQL type: VARCHAR, BIGINT
     * and CHAR get SNOWFLAKE, INT gets AUTOINCREMENT, and any other type gets SIGNED.
     */
    private void checkGenerateFrom(Column colAnnotation) {
        if (colAnnotation == null || colAnnotation.generateFrom() == GenerateFrom.DEFAULT) {
            switch (this.type) {
                case VARCHAR:
                    this.generateFrom = GenerateFrom.SNOWFLAKE;
                    break;
                case INT:
                    this.generateFrom = GenerateFrom.AUTOINCREMENT;
                    break;
                case BIGINT:
                    this.generateFrom = GenerateFrom.SNOWFLAKE;
                    break;
                case CHAR:
                    this.generateFrom = GenerateFrom.SNOWFLAKE;
                    break;
                default:
                    this.generateFrom = GenerateFrom.SIGNED;
            }
        } else {
            this.generateFrom = colAnnotation.generateFrom();
            Class<?> type = field.getType();
            // An explicit SNOWFLAKE is accepted only on long, Long or String fields; an Integer
            // field marked SNOWFLAKE, for example, throws DomainException while the class is
            // parsed. Other explicit choices are not checked against the field type.
            if (this.generateFrom == GenerateFrom.SNOWFLAKE) {
                if (type == Long.class || type == long.class || type == String.class) {
                } else {
                    throw new DomainException("解析Domain类【" + field.getDeclaringClass() + "】发生异常：雪花算法仅长整数类型或者字符类型字段");
                }
            }
        }
    }

    /**
     * A positive annotated length wins. Zero or a negative length falls back to a per-type size:
     * an unannotated String becomes VARCHAR 256 and a Long becomes BIGINT 20. Types not listed,
     * such as DATETIME or JSON, keep length 0.
     */
    private void checkLength(Column colAnnotation) {
        if (colAnnotation != null && colAnnotation.length() > 0) {
            this.length = colAnnotation.length();
        } else {
            switch (this.type) {
                case VARCHAR:
                    this.length = 256;
                    break;
                case INT:
                    this.length = 11;
                    break;
                case BIGINT:
                    this.length = 20;
                    break;
                case DECIMAL:
                    this.length = 20;
                    break;
                case CHAR:
                    this.length = 256;
                    break;
            }
        }
    }

    /**
     * An explicit non-DEFAULT type wins. Otherwise the field's Java class is matched in order,
     * with enums stored as VARCHAR and any unmatched class falling back to JSON.
     */
    private void checkType(Field field, Column colAnnotation) {
        ColumnType type = null;
        Class fClass = field.getType();
        if (colAnnotation != null && colAnnotation.type() != ColumnType.DEFAULT) {
            type = colAnnotation.type();
        } else {
            if (fClass == int.class || fClass == Integer.class) {
                type = ColumnType.INT;
            } else if (fClass == double.class || fClass == Double.class) {
                type = ColumnType.DECIMAL;
            } else if (fClass == String.class) {
                type = ColumnType.VARCHAR;
            } else if (fClass == boolean.class || fClass == Boolean.class) {
                type = ColumnType.BIT;
            } else if (fClass == Date.class) {
                type = ColumnType.DATETIME;
            } else if (fClass == long.class || fClass == Long.class) {
                type = ColumnType.BIGINT;
            } else if (fClass == java.sql.Date.class) {
                type = ColumnType.DATE;
            } else if (fClass == Time.class) {
                type = ColumnType.TIME;
            } else if (fClass.isArray()) {
                Class eleType = fClass.getComponentType();
                if (eleType == byte.class) {
                    type = ColumnType.BLOB;
                } else if (eleType == String.class || eleType.isPrimitive() || ClassUtil.isPrimitiveWrapper(eleType)) {
                    type  = ColumnType.VARCHAR;
                } else {
                    type = ColumnType.JSON;
                }
            } else if (fClass.isEnum()) {
                type = ColumnType.VARCHAR;
            } else if (fClass == byte.class || fClass == Byte.class) {
                type = ColumnType.TINYINT;
            } else if (fClass == short.class || fClass == Short.class) {
                type = ColumnType.SMALLINT;
            } else if (fClass == float.class || fClass == Float.class) {
                type = ColumnType.FLOAT;
            } else {
                type = ColumnType.JSON;
            }
        }
        this.type = type;
    }

    public Field getField() {
        return field;
    }

    /**
     * Unlike the constructor, this does not call setAccessible on the new field.
     */
    public void setField(Field field) {
        this.field = field;
    }

    public ColumnType getType() {
        return type;
    }

    public void setType(ColumnType type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean getIsPrimaryKey() {
        return isPrimaryKey;
    }

    public void setIsPrimaryKey(boolean primaryKey) {
        isPrimaryKey = primaryKey;
    }

    public GenerateFrom getGenerateFrom() {
        return generateFrom;
    }

    public void setGenerateFrom(GenerateFrom generateFrom) {
        this.generateFrom = generateFrom;
    }

    public boolean getIsZerofill() {
        return zerofill;
    }

    public void setIsZerofill(boolean zerofill) {
        this.zerofill = zerofill;
    }

    public boolean getIsNotNull() {
        return notNull;
    }

    public void setIsNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getIsUnsigned() {
        return unsigned;
    }

    public void setIsUnsigned(boolean unsigned) {
        this.unsigned = unsigned;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsTemp() {
        return isTemp;
    }

    public void setIsTemp(boolean temp) {
        isTemp = temp;
    }

    public boolean isXss() {
        return xss;
    }

    public void setXss(boolean xss) {
        this.xss = xss;
    }

}
