package tech.jalratra.framework.kuafu.db.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.dbutils.QueryRunner;

/**
 * dbutils的QueryRunner，加上可执行任意类型语句的executeCommon。
 * 连接由调用者传入并管理，这里不关闭连接。
 */
public class SqlRunner extends QueryRunner {

    /**
     * 执行任意类型的语句（create、alter、insert ... select、delete等）
     *
     * @param connection 数据库连接，执行后不关闭
     * @param statement  sql语句
     * @param args       ?参数，可为null
     * @return 影响的行数；DDL为0，返回结果集的语句为-1
     */
    public int executeCommon(Connection connection, String statement, Object... args) throws SQLException {
        // QueryRunner.execute goes through prepareCall, meant for stored procedures, so a plain
        // PreparedStatement is used here; execute() accepts every kind of statement.
        try (PreparedStatement stmt = prepareStatement(connection, statement)) {
            fillStatement(stmt, args);
            stmt.execute();
            // Only the first result of the single execute is reported; later results are never
            // read. Example: an UPDATE that touches 3 rows returns 3.
            return stmt.getUpdateCount();
        }
    }
}
