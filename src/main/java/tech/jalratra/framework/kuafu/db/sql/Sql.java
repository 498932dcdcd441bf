package tech.jalratra.framework.kuafu.db.sql;

import cn.hutool.core.util.ArrayUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import tech.jalratra.framework.kuafu.db.DbException;
import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceContext;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceDefinition;
import tech.jalratra.framework.kuafu.db.datasource.DbType;
import tech.jalratra.framework.kuafu.db.sql.handler.ColumnProcessor;
import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.kits.JSONKit;
import tech.jalratra.framework.kuafu.kits.StringKit;

/**
 * 使用链式语法构建Sql语句
 */
public abstract class Sql implements Serializable {

    protected Sql() {
    }

    /**
     * Maps each database type to the Sql subclass that builds its dialect. Writes are synchronized
     * but reads are not, so registration is expected to finish before any build call.
     */
    private static final Map<DbType, Class<? extends Sql>> dbSqlMapper = new HashMap<>();

    /**
     * Every object made by build() gets this set, and getDataSourceName and getDbType dereference
     * it without a null check.
     */
    protected DataSourceDefinition dataSource; //如果是build方法生成的对象，必须有dataSource属性，否则查询方法无法知道从哪个数据源进行查询
    protected Class domainClass;               //如果通过domain构建sql，存储domain class
    protected BaseDomain instance;             //如果insert或save，会把实体对象存入instance

    public static final String AND = "and";
    public static final String OR = "or";
    public static final String BRACKET_LEFT = "(";
    public static final String BRACKET_RIGHT = ")";

    /**
     * Registering the same DbType twice replaces the earlier class; the last registration wins.
     */
    protected static void registerSql(DbType dbType, Class<? extends Sql> clazz) {
        synchronized (dbSqlMapper) {
            dbSqlMapper.put(dbType, clazz);
        }
    }

    /**
     * Throws rather than returning null, so callers never need to check for an unregistered type.
     */
    public static Class<? extends Sql> getSqlClass(DbType dbType) {
        Class<? extends Sql> clazz = dbSqlMapper.get(dbType);
        if (clazz == null) {
            throw new DbException("未注册" + dbType + "的SqlExecutor");
        }
        return clazz;
    }

    /**
     * 构建sql对象
     *
     * @return
     */
    public static Sql build() {
        // A null table name skips the from() call, so the returned Sql has no table until from()
        // is called later.
        return build(DataSourceContext.getMainSourceName(), (String) null, null);
    }

    /**
     * 构建update sql，自动调用update()方法，省去了一次调用
     *
     * @return
     */
    public static Sql buildUpdate() {
        return build().update();
    }

    /**
     * 构建delete sql，自动调用delete()方法，省去了一次调用
     *
     * @return
     */
    public static Sql buildDelete() {
        return build().delete();
    }

    /**
     * 构建from的sql，以传入的sql作为from的子查询，别名为this
     *
     * @param sql
     * @return
     */
    public static Sql build(Sql sql) {
        // The subquery runs on the same data source as the inner sql, so both must live in one
        // database. The alias is fixed to "this".
        return build(sql.getDataSourceName(), (String) null, null).from("this", sql);
    }

    /**
     * 构建from的sql，以传入的sql作为from的子查询
     *
     * @param sql
     * @param alias
     * @return
     */
    public static Sql build(Sql sql, String alias) {
        return build(sql.getDataSourceName(), (String) null, null).from(alias, sql);
    }

    /**
     * 构建sql对象
     *
     * @param tableName
     * @return
     */
    public static Sql build(String tableName) {
        return build(DataSourceContext.getMainSourceName(), tableName, null);
    }

    /**
     * 构建update sql，省去了一次调用update()方法
     *
     * @param tableName
     * @return
     */
    public static Sql buildUpdate(String tableName) {
        return build(tableName).update();
    }

    /**
     * 构建delete sql
     *
     * @param tableName
     * @return
     */
    public static Sql buildDelete(String tableName) {
        return build(tableName).delete();
    }

    /**
     * 构建sql对象
     *
     * @param domainClass
     * @return
     */
    public static Sql build(Class<? extends BaseDomain> domainClass) {
        // Both the data source and the table name come from the domain class, so this overload
        // ignores the main source.
        return build(DbKit.getDataSource(domainClass), DbKit.tableName(domainClass), domainClass);
    }

    /**
     * 构建update sql，省去了一次调用update()方法
     *
     * @param domainClass
     * @return
     */
    public static Sql buildUpdate(Class<? extends BaseDomain> domainClass) {
        return build(domainClass).update();
    }

    /**
     * 构建delete sql
     *
     * @param domainClass
     * @return
     */
    public static Sql buildDelete(Class<? extends BaseDomain> domainClass) {
        return build(domainClass).delete();
    }


    /**
     * 构建sql对象，针对有分表的Domain
     *
     * @param domainClass
     * @param tableNameArgs
     * @return
     */
    public static Sql build(Class<? extends BaseDomain> domainClass, Serializable... tableNameArgs) {
        // tableNameArgs are passed to DbKit.tableName to pick the concrete split table for this
        // domain.
        return build(DbKit.getDataSource(domainClass), DbKit.tableName(domainClass, tableNameArgs), domainClass);
    }

    /**
     * 构建update sql，省去了一次调用update()方法
     *
     * @param domainClass
     * @param tableNameArgs
     * @return
     */
    public static Sql buildUpdate(Class<? extends BaseDomain> domainClass, Serializable... tableNameArgs) {
        return build(domainClass, tableNameArgs).update();
    }

    /**
     * 构建delete sql
     *
     * @param domainClass
     * @param tableNameArgs
     * @return
     */
    public static Sql buildDelete(Class<? extends BaseDomain> domainClass, Serializable... tableNameArgs) {
        return build(domainClass, tableNameArgs).delete();
    }


    /**
     * 构建sql对象
     *
     * @param dataSourceName
     * @param domainClass
     * @return
     */
    public static Sql build(String dataSourceName, Class domainClass) {
        return build(dataSourceName, DbKit.tableName(domainClass), domainClass);
    }

    /**
     * 构建update sql，省去了一次调用update()方法
     *
     * @param dataSourceName
     * @param domainClass
     * @return
     */
    public static Sql buildUpdate(String dataSourceName, Class domainClass) {
        return build(dataSourceName, domainClass).update();
    }

    /**
     * 构建delete sql
     *
     * @param dataSourceName
     * @param domainClass
     * @return
     */
    public static Sql buildDelete(String dataSourceName, Class domainClass) {
        return build(dataSourceName, domainClass).delete();
    }


    /**
     * 构建sql对象，针对有分表的Domain
     *
     * @param dataSourceName
     * @param domainClass
     * @return
     */
    public static Sql build(String dataSourceName, Class domainClass, Serializable... tableNameArgs) {
        return build(dataSourceName, DbKit.tableName(domainClass, tableNameArgs), domainClass);
    }

    /**
     * 构建update sql，省去了一次调用update()方法
     *
     * @param dataSourceName
     * @param domainClass
     * @return
     */
    public static Sql buildUpdate(String dataSourceName, Class domainClass, Serializable... tableNameArgs) {
        return build(dataSourceName, domainClass, tableNameArgs).update();
    }

    /**
     * 构建delete sql
     *
     * @param dataSourceName
     * @param domainClass
     * @return
     */
    public static Sql buildDelete(String dataSourceName, Class domainClass, Serializable... tableNameArgs) {
        return build(dataSourceName, domainClass, tableNameArgs).delete();
    }


    /**
     * 构建sql对象
     *
     * @param dataSourceName
     * @param tableName
     * @return
     */
    public static Sql build(String dataSourceName, String tableName) {
        return build(dataSourceName, tableName, null);
    }

    /**
     * 构建update sql，省去了一次调用update()方法
     *
     * @param dataSourceName
     * @param tableName
     * @return
     */
    public static Sql buildUpdate(String dataSourceName, String tableName) {
        return build(dataSourceName, tableName).update();
    }

    /**
     * 构建delete sql
     *
     * @param dataSourceName
     * @param tableName
     * @return
     */
    public static Sql buildDelete(String dataSourceName, String tableName) {
        return build(dataSourceName, tableName).delete();
    }


    /**
     * 构建sql对象
     *
     * @param dataSourceName
     * @param tableName
     * @return
     */
    public static Sql build(String dataSourceName, String tableName, Class<? extends BaseDomain> domainClass) {
        // The data source is resolved before the dialect lookup, because the Sql subclass is
        // chosen by the source's DbType.
        DataSourceDefinition ds = DataSourceContext.getDataSource(dataSourceName);
        Class dbSqlClass = dbSqlMapper.get(ds.getDbType());
        if (dbSqlClass == null) {
            // Fails fast when no dialect is registered for this database type, instead of
            // returning a builder that cannot render SQL.
            throw new DbException(ds.getDbType() + "类型数据库未注册对应的Sql实现类，请通过Sql.register方法注册");
        }
        try {
            // Needs a public or otherwise accessible no-arg constructor on each registered
            // subclass. Any reflection failure is wrapped in DbException.
            Sql sql = (Sql) dbSqlClass.newInstance();
            // Blank or null table names are skipped, so callers can attach a subquery or a
            // multi-table from afterwards.
            if (StringKit.isNotBlank(tableName)) {
                sql.from(tableName);
            }
            // The fields are assigned after from(), so an overridden from() in a subclass cannot
            // rely on dataSource or domainClass being set yet.
            sql.dataSource = ds;
            sql.domainClass = domainClass;
            return sql;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * 用于构建update sql，该sql自动调用了update()方法，省去了一次调用
     *
     * @param dataSourceName
     * @param tableName
     * @return
     */
    public static Sql buildUpdate(String dataSourceName, String tableName, Class<? extends BaseDomain> domainClass) {
        return build(dataSourceName, tableName, domainClass).update();
    }

    /**
     * 用于构建delete sql，该sql自动调用了delete()方法，省去了一次调用
     *
     * @param dataSourceName
     * @param tableName
     * @return
     */
    public static Sql buildDelete(String dataSourceName, String tableName, Class<? extends BaseDomain> domainClass) {
        return build(dataSourceName, tableName, domainClass).delete();
    }


    /**
     * 存储拼接where和having条件时连接条件使用and还是or
     */
    protected String link = AND;

    /**
     * Affects only the next condition: getLink resets it to and once it is read.
     */
    public Sql or() {
        setLink(OR);
        return this;
    }

    /**
     * 返回当前的连接符，并重置为and
     *
     * @return
     */
    protected String getLink() {
        // Read-and-reset: after or().eq(a).eq(b), a is joined with or and b falls back to and.
        String link = this.link;
        setLink(AND);
        return link;
    }

    protected void setLink(String link) {
        this.link = link;
    }

    public abstract Sql bracketLeft();

    public abstract Sql bracketRight();

    /**
     * Defaults to QUERY, so a builder with no statement call renders a select.
     */
    protected SqlType type = SqlType.QUERY;

    public SqlType getType() {
        return type;
    }

    /**
     * 创建单表建表语句
     *
     * @return
     */
    public Sql create() {
        type = SqlType.CREATE;
        return this;
    }

    /**
     * 创建单表修改表结构语句
     *
     * @return
     */
    public Sql alter() {
        type = SqlType.ALTER;
        return this;
    }


    /**
     * insert语句，传入Domain对象进行插入
     *
     * @param instance
     * @return
     */
    public Sql insert(BaseDomain instance) {
        type = SqlType.INSERT;
        this.instance = instance;
        return this;
    }


    /**
     * save语句，传入Domain对象进行插入或更新
     *
     * @param instance
     * @return
     */
    public Sql save(BaseDomain instance) {
        type = SqlType.SAVE;
        this.instance = instance;
        return this;
    }

    /**
     * select *语句
     *
     * @return
     */
    public Sql select() {
        type = SqlType.QUERY;
        return this;
    }

    /**
     * select * for update语句
     *
     * @return
     */
    public Sql selectForUpdate() {
        // The type is forced back to QUERY before the lock clause is added, even if update() or
        // delete() was called earlier.
        type = SqlType.QUERY;
        return forUpdate();
    }

    public abstract Sql forUpdate();

    /**
     * select 指定列
     *
     * @param columns
     * @return
     */
    public abstract Sql select(CharSequence columns);

    /**
     * select 指定列
     *
     * @param columns
     * @return
     */
    public abstract Sql select(Serializable[] columns);

    /**
     * select 指定列 for update语句
     *
     * @param columns
     * @return
     */
    public Sql selectForUpdate(CharSequence columns) {
        // select must run before forUpdate, so the column list is set when the lock clause is
        // attached.
        select(columns);
        return forUpdate();
    }

    public abstract Sql selectWithout(CharSequence columns);

    public Sql selectWithoutForUpdate(CharSequence columns) {
        selectWithout(columns);
        return forUpdate();
    }

    public abstract Sql selectWithout(CharSequence columns, Class domainClass);

    public Sql selectWithoutForUpdate(CharSequence columns, Class domainClass) {
        selectWithout(columns, domainClass);
        return forUpdate();
    }


    /**
     * update语句
     *
     * @return
     */
    public Sql update() {
        type = SqlType.UPDATE;
        return this;
    }

    /**
     * delete语句
     *
     * @return
     */
    public Sql delete() {
        type = SqlType.DELETE;
        return this;
    }

    /**
     * insert值到指定列
     *
     * @param cols
     * @param values
     * @return
     */
    public Sql insert(String[] cols, Serializable[] values) {
        // A single row is wrapped into a one-row 2-D array, so both overloads share one code path.
        return insert(cols, new Serializable[][]{values});
    }

    /**
     * insert值到指定列
     *
     * @param cols
     * @param values
     * @return
     */
    public Sql insert(String[] cols, Serializable[][] values) {
        type = SqlType.INSERT;
        setInsertColAndValues(cols, values);
        return this;
    }

    /**
     * insert值到指定列
     *
     * @param cols
     * @param querySql
     * @return
     */
    public Sql insert(String[] cols, Sql querySql) {
        type = SqlType.INSERT;
        setInsertColAndValues(cols, querySql);
        return this;
    }


    public abstract Sql setInsertColAndValues(String[] cols, Serializable[][] values);

    /**
     * insert values设置为子查询
     *
     * @param cols
     * @param querySql
     * @return
     */
    public abstract Sql setInsertColAndValues(String[] cols, Sql querySql);


    /**
     * 从domainClass获取表名
     *
     * @param domainClass
     * @return
     */
    public abstract Sql from(Class domainClass);

    /**
     * 从domainClass获取表名
     *
     * @param aliasName
     * @param domainClass
     * @return
     */
    public abstract Sql from(String aliasName, Class domainClass);

    /**
     * 从domainClass获取表名
     *
     * @param domainClass
     * @param tableNameArgs
     * @return
     */
    public abstract Sql from(Class domainClass, Serializable... tableNameArgs);

    /**
     * 从domainClass获取表名
     *
     * @param aliasName
     * @param domainClass
     * @param tableNameArgs
     * @return
     */
    public abstract Sql from(String aliasName, Class domainClass, Serializable... tableNameArgs);


    /**
     * from的实际表名
     *
     * @param tableName
     * @return
     */
    public abstract Sql from(String tableName);

    /**
     * from表，带别名
     *
     * @param aliasName
     * @param tableName
     * @return
     */
    public abstract Sql from(String aliasName, String tableName);

    /**
     * from子查询语句
     *
     * @param aliasName
     * @param querySql
     * @return
     */
    public abstract Sql from(String aliasName, Sql querySql);

    /**
     * 多表查询
     *
     * @param tableNames
     * @return
     */
    public abstract Sql fromMultiTable(Serializable... tableNames);


    /**
     * 自定义的where语句，采用这种模式，sql语句和设置的参数需要自行保证对应
     *
     * @param condition
     * @param conditionArgs
     * @return
     */
    public abstract Sql where(CharSequence condition, Serializable... conditionArgs);

    /**
     * 等于匹配
     *
     * @param columnAndValues 列和值交替出现，列必须String类型，值为任意Serializable类型
     * @return
     */
    public Sql eq(Serializable... columnAndValues) {
        // Null or empty input adds no condition and is not an error.
        if (columnAndValues == null || columnAndValues.length == 0) {
            return this;
        }
        // Pairs must be complete: ("a",1,"b") throws. Each even-index element is cast to String,
        // so a non-String column name throws ClassCastException.
        if (columnAndValues.length % 2 != 0) {
            throw new SqlException("传入的参数数量不是双数");
        }
        for (int i = 0; i < columnAndValues.length; i += 2) {
            eq((String) columnAndValues[i], columnAndValues[i + 1]);
        }
        return this;
    }

    /**
     * 等于匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql eq(String column, Serializable arg);

    /**
     * 值存在时才进行匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql eqIfOk(String column, Serializable arg) {
        // Whether a value counts as ok is decided by DbKit.isOk. When it is not ok, no condition
        // is added and the or link stays pending for the next condition.
        if (DbKit.isOk(arg)) {
            return eq(column, arg);
        } else {
            return this;
        }
    }

    /**
     * 不等于匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql ueq(String column, Serializable arg);

    /**
     * 值存在时才进行匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql ueqIfOk(String column, Serializable arg) {
        if (DbKit.isOk(arg)) {
            return ueq(column, arg);
        } else {
            return this;
        }
    }

    /**
     * 区间范围匹配
     *
     * @param column
     * @param arg1
     * @param arg2
     * @return
     */
    public abstract Sql between(String column, Serializable arg1, Serializable arg2);

    /**
     * between的条件取反
     *
     * @param column
     * @param arg1
     * @param arg2
     * @return
     */
    public abstract Sql notBetween(String column, Serializable arg1, Serializable arg2);

    /**
     * 大于匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql gt(String column, Serializable arg);

    /**
     * 值存在时才进行匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql gtIfOk(String column, Serializable arg) {
        if (DbKit.isOk(arg)) {
            return gt(column, arg);
        } else {
            return this;
        }
    }

    /**
     * 大于等于匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql gte(String column, Serializable arg);

    /**
     * 值存在时才进行匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql gteIfOk(String column, Serializable arg) {
        if (DbKit.isOk(arg)) {
            return gte(column, arg);
        } else {
            return this;
        }
    }

    /**
     * 小于匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql lt(String column, Serializable arg);

    /**
     * 值存在时才进行匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql ltIfOk(String column, Serializable arg) {
        if (DbKit.isOk(arg)) {
            return lt(column, arg);
        } else {
            return this;
        }
    }

    /**
     * 小于等于匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql lte(String column, Serializable arg);

    /**
     * 值存在时才进行匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql lteIfOk(String column, Serializable arg) {
        if (DbKit.isOk(arg)) {
            return lte(column, arg);
        } else {
            return this;
        }
    }

    /**
     * 空判断
     *
     * @param column
     * @return
     */
    public abstract Sql isNull(String column);

    /**
     * 非空判断
     *
     * @param column
     * @return
     */
    public abstract Sql isNotNull(String column);

    /**
     * 左右模糊匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql like(String column, Serializable arg);

    /**
     * 值存在时才进行模糊匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql likeIfOk(String column, Serializable arg) {
        if (DbKit.isOk(arg)) {
            return like(column, arg);
        } else {
            return this;
        }
    }

    /**
     * 左模糊匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql likeLeft(String column, Serializable arg);

    /**
     * 值存在时才进行模糊匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql likeLeftIfOk(String column, Serializable arg) {
        if (DbKit.isOk(arg)) {
            return likeLeft(column, arg);
        } else {
            return this;
        }
    }

    /**
     * 右模糊匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql likeRight(String column, Serializable arg);

    /**
     * 值存在时才进行模糊匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql likeRightIfOk(String column, Serializable arg) {
        if (DbKit.isOk(arg)) {
            return likeRight(column, arg);
        } else {
            return this;
        }
    }

    /**
     * like的条件取反
     *
     * @param column
     * @param arg
     * @return
     */
    public abstract Sql notLike(String column, Serializable arg);

    /**
     * 值存在时才进行匹配
     *
     * @param column
     * @param arg
     * @return
     */
    public Sql notLikeIfOk(String column, Serializable arg) {
        if (DbKit.isOk(arg)) {
            return notLike(column, arg);
        } else {
            return this;
        }
    }

    /**
     * in匹配
     *
     * @param column
     * @param args
     * @return
     */
    public abstract Sql in(String column, Serializable... args);

    /**
     * 列表不为空时才进行匹配
     *
     * @param column
     * @param args
     * @return
     */
    public Sql inIfOk(String column, Serializable... args) {
        // A null or empty list skips the condition entirely, so no empty in () is produced.
        if (args != null && args.length > 0) {
            in(column, args);
        }
        return this;
    }

    /**
     * in匹配子查询结果
     *
     * @param column
     * @param querySql
     * @return
     */
    public abstract Sql in(String column, Sql querySql);

    /**
     * in匹配子查询结果
     *
     * @param column
     * @param inSql
     * @return
     */
    public abstract Sql in(String column, String inSql);


    /**
     * in的条件取反
     *
     * @param column
     * @param args
     * @return
     */
    public abstract Sql notIn(String column, Serializable... args);

    /**
     * 列表不为空时才进行匹配
     *
     * @param column
     * @param args
     * @return
     */
    public Sql notInIfOk(String column, Serializable... args) {
        if (args != null && args.length > 0) {
            notIn(column, args);
        }
        return this;
    }

    /**
     * in的条件取反，子查询
     *
     * @param column
     * @param querySql
     * @return
     */
    public abstract Sql notIn(String column, Sql querySql);

    /**
     * in的条件取反，子查询
     *
     * @param column
     * @param inSql
     * @return
     */
    public abstract Sql notIn(String column, String inSql);

    /**
     * 子查询结果值存在
     *
     * @param querySql
     * @return
     */
    public abstract Sql exists(Sql querySql);

    /**
     * 子查询结果值不存在
     *
     * @param querySql
     * @return
     */
    public abstract Sql notExists(Sql querySql);

    /**
     * 分组
     *
     * @param sql
     * @return
     */
    public abstract Sql group(String sql);

    /**
     * 分组过滤
     *
     * @param sql
     * @return
     */
    public abstract Sql having(String sql);

    /**
     * 排序规则
     *
     * @param sql
     * @return
     */
    public abstract Sql order(String... sql);

    /**
     * 降序排序
     *
     * @param column
     * @return
     */
    public abstract Sql orderDesc(String column);

    /**
     * 升序排序
     *
     * @param column
     * @return
     */
    public abstract Sql orderAsc(String column);

    /**
     * 分页
     *
     * @param pageNo
     * @param pageSize
     * @return
     */
    public abstract Sql page(int pageNo, int pageSize);

    /**
     * 分页查询第一页
     *
     * @param pageSize
     * @return
     */
    public abstract Sql page(int pageSize);

    /**
     * 连表查询
     *
     * @param joinTable
     * @param aliasName
     * @param on
     * @return
     */
    public abstract Sql leftJoin(String joinTable, String aliasName, String on);

    /**
     * 连表查询
     *
     * @param querySql
     * @param aliasName
     * @param on
     * @return
     */
    public abstract Sql leftJoin(Sql querySql, String aliasName, String on);

    /**
     * 两个查询结果的union
     *
     * @param querySql
     * @return
     */
    public abstract Sql union(Sql querySql);

    /**
     * 两个查询结果的union
     *
     * @param sql
     * @return
     */
    public abstract Sql union(String sql);

    /**
     * 两个查询结果的union all，不进行去重
     *
     * @param querySql
     * @return
     */
    public abstract Sql unionAll(Sql querySql);

    /**
     * 两个查询结果的union all，不进行去重
     *
     * @param sql
     * @return
     */
    public abstract Sql unionAll(String sql);


    /**
     * 设置update语句set字段值
     *
     * @param colAndValues 列和值交替出现，列应该为String类型，值为任意类型
     * @return
     */
    public Sql set(Serializable... colAndValues) {
        // Defaults xss to true; only the two-argument overload lets callers turn it off.
        return set(true, colAndValues);
    }

    /**
     * 设置update语句set字段值
     *
     * @param xss
     * @param colAndValues 列和值交替出现，列应该为String类型，值为任意类型
     * @return
     */
    public abstract Sql set(boolean xss, Serializable... colAndValues);


    /**
     * 根据语句类型获取sql语句
     *
     * @return
     */
    public String getStatement() {
        // Rendering depends only on the last type set. For example, insert() followed by select()
        // renders a select.
        switch (type) {
            case QUERY:
                return getSelectStatement();
            case INSERT:
                return getInsertStatement();
            case UPDATE:
                return getUpdateStatement();
            case SAVE:
                return getSaveStatement();
            case DELETE:
                return getDeleteStatement();
            case CREATE:
                return getCreateTableStatement();
            case ALTER:
                return getAlterTableStatement();
            default:
                // Reached only for an enum value not listed above, such as a null type, which
                // throws NullPointerException earlier in the switch.
                throw new SqlException("未指定语句类型或类型不支持");
        }
    }


    public abstract String getInsertStatement();

    public abstract String getSaveStatement();

    public abstract String getSelectStatement();

    public abstract String getUpdateStatement();

    public abstract String getDeleteStatement();

    public abstract String getCreateTableStatement();

    public abstract String getAlterTableStatement();

    /**
     * 获取sql参数
     *
     * @return
     */
    public abstract Serializable[] getArgs();

    /**
     * 获取表名
     *
     * @return
     */
    public abstract CharSequence getTableName();

    public DataSourceDefinition getDataSource() {
        return dataSource;
    }

    /**
     * Throws NullPointerException on a Sql whose dataSource was never set.
     */
    public String getDataSourceName() {
        return dataSource.getName();
    }

    public DbType getDbType() {
        return dataSource.getDbType();
    }

    public Class getDomainClass() {
        return domainClass;
    }

    public Sql setDomainClass(Class domainClass) {
        this.domainClass = domainClass;
        return this;
    }

    /**
     * 值有效的情况下才执行操作
     *
     * @param value
     * @param function
     * @return
     */
    public <T> Sql ifOk(T value, BiFunction<T, Sql, Sql> function) {
        // The function is only called for valid values and must return the Sql to continue the
        // chain; returning null breaks chaining.
        if (DbKit.isOk(value)) {
            return function.apply(value, this);
        } else {
            return this;
        }
    }

    /**
     * 常用列类型和Exp直接返回，枚举转为字符串，byte数组直接返回，常用类型的数组用逗号拼接，其他类型转换为json
     *
     * @param arg
     * @return
     */
    public static Serializable processArgValue(Serializable arg) {
        // Null passes through as null, so it binds as SQL NULL rather than the JSON text "null".
        if (arg == null) {
            return null;
        }
        Class clazz = arg.getClass();
        // Common column types and Exp are returned untouched, so Exp objects keep their meaning
        // for the dialect.
        if (ColumnProcessor.isCommonColumnClass(clazz) || clazz == Exp.class) {
            return arg;
        } else if (arg instanceof Enum) {
            // Enums, also constants with a body of their own, are stored by toString(), which is
            // name() unless the enum overrides it.
            return arg.toString();
        } else if (clazz.isArray()) {
            // byte[] is kept as-is for binary columns and is not joined or converted to JSON.
            if (clazz.getComponentType() == byte.class) {
                return arg;
            } else if (ColumnProcessor.isCommonColumnClass(clazz.getComponentType())) {
                // Arrays of common types become comma-joined text; for example, new
                // Integer[]{1,2,3} becomes "1,2,3". Arrays of other types fall through to JSON.
                return ArrayUtil.join(arg, ",");
            }
        }
        // Every value not handled above is stored as its JSON string.
        return JSONKit.toJson(arg);
    }
}
