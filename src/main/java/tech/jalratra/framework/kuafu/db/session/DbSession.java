/*
 * Holds at most one open connection per data source name for a unit of work, plus the transaction
 * level applied to them. Connections are opened lazily through DataSourceContext; when a level is
 * set they get its isolation and a started transaction. All connections are then committed, rolled
 * back, reset or closed together. reset restores auto-commit and the isolation each connection had
 * when opened, and clear closes them.
 */
package tech.jalratra.framework.kuafu.db.session;

import cn.hutool.core.io.IoUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.db.DbException;
import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceContext;
import tech.jalratra.framework.kuafu.db.transaction.TransactionLevel;
import tech.jalratra.framework.kuafu.log.LOGGER;

/**
 * 数据库会话类
 */
public class DbSession {
    /**
     * Created on the first getConnection, so before that commit, rollback, reset and clear do
     * nothing.
     */
    private Map<String,ConnectionItem> connectionMap=null;
    private TransactionLevel level=TransactionLevel.NONE;

    /**
     * 开启事务，不指定事务级别。使用系统配置
     */
    public void openTransaction(){
        setLevel(AppConfig.getAsEnum("system.run.db.transaction.defaultLevel", TransactionLevel.class));
    }

    /**
     * 开启事务，直接指定事务级别
     * @param level
     */
    public void openTransaction(TransactionLevel level){
        setLevel(level);
    }

    public TransactionLevel getTransactionLevel(){
        return level;
    }
    public void setLevel(TransactionLevel level) {
        // Open connections change only when the new level is positive and above the current one;
        // going from a level value of 2 to 4 lifts open connections below 4, while going from 4 to
        // 2 leaves them and only connections opened later use 2.
        if(level.getLevel()>0 && level.getLevel()>this.level.getLevel()
                && connectionMap!=null && !connectionMap.isEmpty()){
            connectionMap.values().forEach(item->{
                    try {
                        item.updateTransactionIsolation(level.getLevel());
                    } catch (SQLException e) {
                        // The first SQLException ends the loop, and this.level then keeps its old
                        // value.
                        throw new DbException(e);
                    }

            });

        }
        this.level=level;
    }

    /**
     * 获取连接
     * @param dataSourceName 数据源名称
     * @return
     */
    public Connection getConnection(final String dataSourceName){
        if(connectionMap==null){
            connectionMap=new HashMap<>();
        }
        ConnectionItem item=connectionMap.get(dataSourceName);
        if(item==null){
            Connection connection= DataSourceContext.getDataSource(dataSourceName).getConnection();
            // The item reads the isolation the pool handed out before it is changed, so reset
            // restores that one.
            item=new ConnectionItem(connection);
            try {
                // DEFAULT and NONE keep the isolation the pool handed out; any other level applies
                // its own value.
                if(level!=TransactionLevel.DEFAULT && level!=TransactionLevel.NONE){
                    connection.setTransactionIsolation(level.getLevel());
                }
            } catch (SQLException e) {
                // The connection is not kept, so it is closed here.
                IoUtil.close(connection);
                throw new DbException("设置数据库连接发生异常",e);
            }
            connectionMap.put(dataSourceName,item);
        }
        // This runs on every call while a level is set, including when an existing connection is
        // reused.
        if(level!=TransactionLevel.NONE){
            DbKit.beginTransaction(item.connection);
        }


        return item.connection;
    }

    public void commit(){
        if(connectionMap==null){
            return;
        }
        // Each connection is committed on its own, one data source after another, not as a single
        // step across sources.
        connectionMap.values().forEach(item->{DbKit.commitTransaction(item.connection);});
    }

    public void rollback(){
        if(connectionMap==null){
            return;
        }
        connectionMap.values().forEach(item->{DbKit.rollbackTransaction(item.connection);});
    }

    public void reset(){
        // The level drops to NONE first, so later getConnection calls start no transaction even if
        // restoring a connection below throws.
        level=TransactionLevel.NONE;
        if(connectionMap==null){
            return;
        }
        connectionMap.values().forEach(item->{
            try {
                item.connection.setAutoCommit(true);
                item.connection.setTransactionIsolation(item.defaultLevel);
            } catch (Exception e) {
                throw new DbException("重置数据库连接时发生异常",e);
            }
        });
    }

    /**
     * 清空
     */
    public void clear(){
        if(connectionMap==null || connectionMap.isEmpty()){
            return;
        }
        try{
            // The finally empties the map even when a close throws, so a closed connection is
            // never handed out again.
            connectionMap.values().forEach(item->{ DbKit.closeConnection(item.connection);});
        }finally {
            connectionMap.clear();
        }

    }

    /**
     * 清空指定数据源的连接。
     */
    public void clear(String dataSourceName) throws SQLException {
        if(connectionMap==null || connectionMap.isEmpty()){
            return;
        }
        // Removing before closing drops the entry even if close throws; that SQLException goes to
        // the caller.
        ConnectionItem item=connectionMap.remove(dataSourceName);
        if(item!=null){
            item.connection.close();
        }
    }

    /**
     * Pairs a connection with the isolation it had when first obtained; if reading that fails, the
     * error is only logged and defaultLevel stays at 0.
     */
    private class ConnectionItem{
        public int defaultLevel;
        public Connection connection;

        public ConnectionItem(Connection connection) {
            try {
                defaultLevel=connection.getTransactionIsolation();
            } catch (SQLException e) {
                LOGGER.error("获取数据库连接事务隔离级别失败",e);
            }
            this.connection = connection;
        }

        public void updateTransactionIsolation(int level) throws SQLException {
            // Only raises isolation; a connection already at or above the requested value is left
            // as it is.
            if(connection.getTransactionIsolation()<level){
                connection.setTransactionIsolation(level);
            }
        }
    }
}
