package tech.jalratra.framework.kuafu.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.mariadb.jdbc.MariaDbDataSource;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.bean.BeanDefinition;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceContext;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceDefinition;
import tech.jalratra.framework.kuafu.db.datasource.DbType;
import tech.jalratra.framework.kuafu.db.sql.mysql.Mysql;
import tech.jalratra.framework.kuafu.db.sql.mysql.MysqlExecutor;

/**
 * The test MariaDB as the main MYSQL source, with Mysql and MysqlExecutor registered, as the app does at boot.
 */
public final class RuleDb {
    /**
     * Shared by every test class in the JVM.
     */
    private static MariaDbDataSource source;

    public static synchronized void init() throws Exception {
        // Every test class calls init; later calls return here, so the source and bean are
        // registered once.
        if (source != null) {
            return;
        }
        // Loading the classes runs their static initialisers before the first statement.
        Class.forName(Mysql.class.getName());
        Class.forName(MysqlExecutor.class.getName());
        // Needs a MariaDB on localhost port 3306 with a database named test and user root without
        // password.
        source = new MariaDbDataSource("jdbc:mariadb://127.0.0.1:3306/test?user=root");
        // Registered as "main", the name the tests pass to getConnection and updateBatch.
        DataSourceContext.register(new DataSourceDefinition("main", source, DbType.MYSQL, true));
        BeanContext.register(MysqlExecutor.class, new BeanDefinition(MysqlExecutor.class));
    }

    /**
     * Runs a statement on a connection of its own (auto-commit), outside any framework session.
     */
    public static void exec(String sql) throws Exception {
        try (Connection c = source.getConnection()) {
            c.createStatement().execute(sql);
        }
    }

    /**
     * Committed rows only: a fresh connection cannot see another session's open transaction.
     */
    public static long count(String sql, Object arg) throws Exception {
        try (Connection c = source.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setObject(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                // count(*) always returns one row, so next() is not checked.
                rs.next();
                return rs.getLong(1);
            }
        }
    }
}
