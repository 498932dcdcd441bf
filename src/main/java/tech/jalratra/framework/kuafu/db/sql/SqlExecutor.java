package tech.jalratra.framework.kuafu.db.sql;

import com.fasterxml.jackson.databind.JavaType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.db.DbException;
import tech.jalratra.framework.kuafu.db.datasource.DbType;
import tech.jalratra.framework.kuafu.db.transaction.TransactionEnhancer;
import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.enhance.annotation.Enhance;

/**
 * The enhancer is applied to executor instances, which is why getSqlExecutor fetches them from
 * BeanContext instead of constructing them.
 */
@Enhance(TransactionEnhancer.class)
public abstract class SqlExecutor {

    /**
     * Maps each database type to its executor class. Writes are synchronized, reads are not, so
     * registration must finish at startup.
     */
    private static final HashMap<DbType, Class<? extends SqlExecutor>> EXECUTOR_MAP = new HashMap<>();

    public static void registerExecutor(DbType dbType, Class<? extends SqlExecutor> executorClass) {
        synchronized (EXECUTOR_MAP) {
            EXECUTOR_MAP.put(dbType, executorClass);
        }
    }

    /**
     * Returns the bean managed by BeanContext, so the enhancer wrapping applies. Throws when
     * nothing is registered for the type.
     */
    public static SqlExecutor getSqlExecutor(DbType dbType) {
        Class<? extends SqlExecutor> clazz = EXECUTOR_MAP.get(dbType);
        if (clazz == null) {
            throw new DbException("未注册" + dbType + "的SqlExecutor");
        }
        return BeanContext.getBean(clazz);
    }


    /**
     * 执行sql语句
     *
     * @param dataSourceName
     * @param sql
     * @param args
     * @return
     */
    public abstract int execute(String dataSourceName, String sql, Serializable[] args);

    /**
     * 执行sql语句
     *
     * @param sql
     * @return
     */
    public abstract int execute(Sql sql);


    /**
     * 创建table
     *
     * @param dataSourceName
     * @param domainClass
     * @param tableNameArgs
     */
    public abstract void createTable(String dataSourceName, Class<? extends BaseDomain> domainClass, Serializable... tableNameArgs);


    /**
     * 修改表结构
     *
     * @param dataSourceName
     * @param domainClass
     * @param tableNameArgs
     */
    public abstract void alterTable(String dataSourceName, Class<? extends BaseDomain> domainClass, Serializable... tableNameArgs);


    /**
     * 判断列是否存在
     *
     * @param dataSourceName
     * @param tableName
     * @param columnName
     * @return
     */
    public abstract boolean columnExist(String dataSourceName, String tableName, String columnName);

    /**
     * 判断表是否存在
     *
     * @param dataSourceName
     * @param tableName
     * @return
     */
    public abstract boolean tableExist(String dataSourceName, String tableName);

    /**
     * 用于将domain对象插入数据库
     *
     * @param dataSourceName
     * @param tableName
     * @param instance
     * @return
     */
    public abstract Object insertOne(String dataSourceName, String tableName, BaseDomain instance);


    /**
     * 用于将domain对象插入数据库，插入之前判断是否存在相同的数据
     *
     * @param dataSourceName
     * @param tableName
     * @param instance
     * @param uniqueColumns 标识唯一性的列
     * @return
     */
    public abstract Object insertOneIfNotExist(String dataSourceName, String tableName, BaseDomain instance, String[] uniqueColumns);

    /**
     * 将子查询结果插入目标表
     *
     * @param dataSourceName
     * @param targetTableName
     * @param cols
     * @param querySql
     */
    public abstract int insert(String dataSourceName, String targetTableName, String[] cols, Sql querySql);

    /**
     * 插入数据
     *
     * @param dataSourceName
     * @param tableName
     * @param cols
     * @param args
     * @return
     */
    public abstract Long insert(String dataSourceName, String tableName, String[] cols, Serializable[] args);


    /**
     * 插入数据，如果该数据已经存在，则不进行插入
     *
     * @param dataSourceName
     * @param tableName
     * @param insertColAndValues
     * @return
     */
    public abstract Long insertIfNotExist(String dataSourceName, String tableName, Serializable[] insertColAndValues, Serializable[] checkColAndValues);


    /**
     * 批量插入
     *
     * @param dataSourceName
     * @param tableName
     * @param entityList
     * @return
     */
    public abstract List<? extends BaseDomain> insertBatch(String dataSourceName, String tableName, List<? extends BaseDomain> entityList, int batchCount);

    /**
     * 查询单个结果
     *
     * @param dataSourceName
     * @param statement
     * @param args
     * @param returnType
     * @return
     */
    public abstract <T> T getOne(String dataSourceName, String statement, Serializable[] args, Class<T> returnType);

    /**
     * 执行单列查询语句
     *
     * @param dataSourceName
     * @param statement
     * @param args
     * @param returnType
     * @return
     */
    public abstract <T> T getColumn(String dataSourceName, String statement, Serializable[] args, Class<T> returnType);

    /**
     * 执行单列查询语句，按JavaType转换结果
     *
     * @param dataSourceName
     * @param statement
     * @param args
     * @param returnElementType
     * @return
     */
    public abstract <T> T getColumn(String dataSourceName, String statement, Serializable[] args, JavaType returnElementType);

    /**
     * 计算行数
     *
     * @param sql
     * @return
     */
    public abstract int getCount(Sql sql);

    /**
     * 对指定列求和
     *
     * @param column
     * @param sql
     * @param returnType
     * @return
     */
    public abstract <T> T getSum(String column, Sql sql, Class<T> returnType);


    /**
     * 查询列表
     *
     * @param dataSourceName
     * @param statement
     * @param args
     * @param elementType
     * @return
     */
    public abstract <T> List<T> getList(String dataSourceName, String statement, Serializable[] args, Class<T> elementType);

    /**
     * 执行update操作
     *
     * @param dataSourceName
     * @param statement
     * @param args
     * @return
     */
    public abstract int update(String dataSourceName, String statement, Serializable[] args);

    /**
     * 用于将domain对象更新到数据库
     *
     * @param dataSourceName
     * @param tableName
     * @param instance
     * @return
     */
    public abstract int updateOne(String dataSourceName, String tableName, BaseDomain instance);


    /**
     * 批量更新
     *
     * @param dataSourceName
     * @param tableName
     * @param instances
     * @return
     */
    public abstract int updateBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances, int batchCount);

    /**
     * 保存domain对象，插入或更新
     *
     * @param instance
     * @return
     */
    public abstract BaseDomain saveOne(String dataSourceName, String tableName, BaseDomain instance);


    /**
     * 批量保存，对于存在的对象进行更新，不存在的进行插入
     *
     * @param dataSourceName
     * @param tableName
     * @param instances
     * @return
     */
    public abstract List<? extends BaseDomain> saveBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances, int batchCount);

    /**
     * 删除数据
     *
     * @param sql
     * @return
     */
    public abstract int del(Sql sql);


    /**
     * 用于将domain对象从数据库删除
     *
     * @param instance
     */
    public abstract int delOne(String dataSourceName, String tableName, BaseDomain instance);


}
