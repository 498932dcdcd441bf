/*
 * Supplies the framework with a single pooled MariaDB data source named main, built from
 * app.db.url, app.db.user and app.db.password in AppConfig. A new pool is built on each call to
 * get. An SQLException raised while building it is rethrown as an unchecked exception.
 */
package tech.jalratra.example;

import java.sql.SQLException;

import org.mariadb.jdbc.MariaDbPoolDataSource;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;
import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceDefinition;
import tech.jalratra.framework.kuafu.db.datasource.DbType;
import tech.jalratra.framework.kuafu.db.datasource.IDataSourceProvider;

/**
 * Builds the MariaDB data source from the app.db settings of app-config.json.
 */
@Bean
public class ExampleDataSourceProvider implements IDataSourceProvider {
    @Override
    public DataSourceDefinition[] get() {
        try {
            MariaDbPoolDataSource dataSource = new MariaDbPoolDataSource(AppConfig.getAsString("app.db.url"));
            dataSource.setUser(AppConfig.getAsString("app.db.user"));
            // The password falls back to an empty string when app.db.password is absent; url and
            // user have no fallback here.
            dataSource.setPassword(AppConfig.getAsString("app.db.password", ""));
            return new DataSourceDefinition[]{new DataSourceDefinition("main", dataSource, DbType.MYSQL, true)};
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
