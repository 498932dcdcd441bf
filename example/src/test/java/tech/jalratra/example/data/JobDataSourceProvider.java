/*
 * Builds a MariaDB pool from the URL in job.db2.url and hands it to the framework as one
 * MySQL-type data source named job2, not flagged as main. The user and password come from the
 * app.db keys, with an empty password when none is set.
 */
package tech.jalratra.example.data;

import java.sql.SQLException;

import org.mariadb.jdbc.MariaDbPoolDataSource;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;
import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceDefinition;
import tech.jalratra.framework.kuafu.db.datasource.DbType;
import tech.jalratra.framework.kuafu.db.datasource.IDataSourceProvider;

/**
 * A second, not main, data source: the database named by job.db2.url.
 */
@Bean
public class JobDataSourceProvider implements IDataSourceProvider {
    /**
     * Name under which this source is registered.
     */
    public static final String NAME = "job2";

    @Override
    public DataSourceDefinition[] get() {
        try {
            MariaDbPoolDataSource dataSource = new MariaDbPoolDataSource(AppConfig.getAsString("job.db2.url"));
            dataSource.setUser(AppConfig.getAsString("app.db.user"));
            dataSource.setPassword(AppConfig.getAsString("app.db.password", ""));
            return new DataSourceDefinition[]{new DataSourceDefinition(NAME, dataSource, DbType.MYSQL, false)};
        } catch (SQLException e) {
            // The pool constructor's SQLException is wrapped as unchecked because get() declares
            // no checked exception.
            throw new RuntimeException(e);
        }
    }
}
