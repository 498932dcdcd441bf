/*
 * Names the SQL clause kinds, from insert and select through paging, union and row locking.
 */
package tech.jalratra.framework.kuafu.db.sql;

public enum Part {
    INSERT, SELECT, SET, FROM, WHERE, GROUP, HAVING, ORDER, PAGE, UNION, FOR_UPDATE
}
