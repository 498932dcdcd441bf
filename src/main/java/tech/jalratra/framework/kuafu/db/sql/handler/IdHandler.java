/*
 * Returns an insert's generated key as a Long, read from the first column of the first
 * generated-keys row. No row gives null.
 */
package tech.jalratra.framework.kuafu.db.sql.handler;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * 取insert生成的主键（生成键结果的第一行第一列）为Long；没有生成主键时返回null
 */
public class IdHandler implements ResultSetHandler<Long> {

    @Override
    public Long handle(ResultSet rs) throws SQLException {
        if (!rs.next()) {
            return null;
        }
        return rs.getLong(1);
    }
}
