/*
 * Type choices for Column.type; DEFAULT is that member's default value, and the other constants
 * are SQL type names.
 */
package tech.jalratra.framework.kuafu.domain.annotation;

public enum ColumnType {
    DEFAULT,

    BLOB,

    VARCHAR, CHAR, TEXT, MEDIUMTEXT,

    BIT, TINYINT, SMALLINT, INT, BIGINT,

    FLOAT, DECIMAL, DATE, DATETIME, TIME, TIMESTAMP,

    JSON,
}
