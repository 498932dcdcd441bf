/*
 * Statement kinds that Sql.getStatement switches on to pick its text; a new Sql starts as QUERY.
 */
package tech.jalratra.framework.kuafu.db.sql;

public enum SqlType {
    CREATE, ALTER, INSERT, UPDATE, SAVE, DELETE, QUERY
}
