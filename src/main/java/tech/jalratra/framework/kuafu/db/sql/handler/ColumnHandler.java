/*
 * Reads one scalar from a query result: the first column of the first row, converted by
 * ColumnProcessor to the Class or Jackson JavaType given at construction. An empty result gives
 * null.
 */
package tech.jalratra.framework.kuafu.db.sql.handler;

import com.fasterxml.jackson.databind.JavaType;

import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * 取结果第一行第一列的值，按指定类型经ColumnProcessor转换；没有数据时返回null
 *
 * @param <T> 结果类型
 */
public class ColumnHandler<T> implements ResultSetHandler<T> {
    /**
     * A Class or a Jackson JavaType; ColumnProcessor.process handles both.
     */
    private final Type type;

    public ColumnHandler(Class<T> type) {
        this.type = type;
    }

    public ColumnHandler(JavaType type) {
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T handle(ResultSet rs) throws SQLException {
        if (!rs.next()) {
            return null;
        }
        // Column 1's label is passed rather than a fixed name, so any single-column query works
        // whatever alias it gives that column.
        String columnLabel = rs.getMetaData().getColumnLabel(1);
        return (T) ColumnProcessor.process(rs, columnLabel, type);
    }
}
