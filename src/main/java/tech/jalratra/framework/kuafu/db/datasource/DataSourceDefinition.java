/*
 * Immutable description of one named data source. It hands out fresh connections and can release
 * the underlying pool on shutdown. getConnection turns SQLException into the unchecked DbException
 * with the source name in the message. close logs any failure instead of propagating it.
 */
package tech.jalratra.framework.kuafu.db.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import tech.jalratra.framework.kuafu.db.DbException;
import tech.jalratra.framework.kuafu.log.LOGGER;

/**
 * 数据源定义：一个有名字的DataSource及其数据库类型，由IDataSourceProvider提供，注册到DataSourceContext
 */
public class DataSourceDefinition {
    private final String name;
    private final DataSource dataSource;
    private final DbType dbType;
    private final boolean isMain;

    /**
     * @param name       数据源名称，Sql和Domain通过它找到数据源
     * @param dataSource 数据源（通常是连接池）
     * @param dbType     数据库类型
     * @param isMain     是否为主数据源；第一个注册的数据源总是主数据源
     */
    public DataSourceDefinition(String name, DataSource dataSource, DbType dbType, boolean isMain) {
        this.name = name;
        this.dataSource = dataSource;
        this.dbType = dbType;
        this.isMain = isMain;
    }

    public String getName() {
        return name;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DbType getDbType() {
        return dbType;
    }

    public boolean getIsMain() {
        return isMain;
    }

    /**
     * 从数据源获取一个新连接，失败时抛出DbException
     */
    public Connection getConnection() {
        try {
            // Each call obtains a new connection from the DataSource, and the caller is
            // responsible for closing it.
            return dataSource.getConnection();
        } catch (SQLException e) {
            // DbException keeps the SQLException's own cause when it has one, otherwise the
            // SQLException itself.
            throw new DbException("从数据源" + name + "获取数据库连接失败", e);
        }
    }

    /**
     * 关闭数据源。只有实现了AutoCloseable或Closeable的数据源会被关闭；
     * 关闭失败只记录日志，不抛出，以免打断其余的关闭钩子。
     */
    public void close() {
        try {
            // Closeable extends AutoCloseable, so this covers both.
            if (dataSource instanceof AutoCloseable) {
                ((AutoCloseable) dataSource).close();
            }
        } catch (Exception e) {
            LOGGER.error("关闭数据源{}失败", name, e);
        }
    }
}
