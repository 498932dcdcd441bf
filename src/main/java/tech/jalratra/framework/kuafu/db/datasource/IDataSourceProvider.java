/*
 * Supplies the initial data source definitions as an array.
 */
package tech.jalratra.framework.kuafu.db.datasource;

/**
 * 初始数据源提供者
 */
public interface IDataSourceProvider {
    DataSourceDefinition[] get();
}
