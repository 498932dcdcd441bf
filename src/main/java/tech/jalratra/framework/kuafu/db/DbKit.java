/*
 * Static front door to the framework's database layer: most public methods fill in whatever the
 * caller left out and then hand the call to the SqlExecutor chosen by the target data source's
 * DbType. Missing pieces are filled in from fixed sources. The data source comes from the domain
 * class's definition, or else the main source. The table name comes from the domain definition or
 * its split rule, and batch sizes default to 500. Column filters and values travel as flat arrays
 * that alternate name and value, and are checked for even length before use. Beside the forwarding
 * overloads sit JDBC transaction helpers for a raw Connection, a tx template that brackets a
 * Supplier with a DbSession held in DbSessionContext, value-validity checks, and
 * analyseDomainColAndValues, which turns a domain instance into column/value pairs and can
 * generate its primary key.
 */
package tech.jalratra.framework.kuafu.db;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.IdUtil;

import com.fasterxml.jackson.databind.JavaType;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceContext;
import tech.jalratra.framework.kuafu.db.datasource.DbType;
import tech.jalratra.framework.kuafu.db.session.DbSession;
import tech.jalratra.framework.kuafu.db.session.DbSessionContext;
import tech.jalratra.framework.kuafu.db.sql.Exp;
import tech.jalratra.framework.kuafu.db.sql.Pager;
import tech.jalratra.framework.kuafu.db.sql.Sql;
import tech.jalratra.framework.kuafu.db.sql.SqlException;
import tech.jalratra.framework.kuafu.db.sql.SqlExecutor;
import tech.jalratra.framework.kuafu.db.sql.SqlRunner;
import tech.jalratra.framework.kuafu.db.transaction.TransactionLevel;
import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.domain.ColumnDefinition;
import tech.jalratra.framework.kuafu.domain.DomainContext;
import tech.jalratra.framework.kuafu.domain.DomainDefinition;
import tech.jalratra.framework.kuafu.domain.annotation.DomainType;
import tech.jalratra.framework.kuafu.kits.StringKit;

public class DbKit {
	
	/**
	 * One SqlRunner instance, created when the class loads and shared through this public
	 * constant.
	 */
	public static final SqlRunner RUNNER = new SqlRunner();

	/**
	 * 开启事务 ,必须为自动提交才开启事务
	 * @param connection
	 */
	public static boolean beginTransaction(Connection connection) {
		// Returns true only when this call switched the connection from auto-commit to manual
		// mode. It returns false for a null connection or one already in manual mode, so the
		// caller can tell whether this call started the transaction. A SQLException from reading
		// or setting auto-commit is wrapped in DbException.
		try {
			if (connection == null){
				return false;
			}
			
			boolean isAutoCommit = connection.getAutoCommit();
			if (isAutoCommit) {
				connection.setAutoCommit(false);
				return true;
			}
		} catch (SQLException e) {
			throw new DbException("开启事务失败", e);
		}
		return false;
	}

	/**
	 * 提交事务，必须为手动提交才提交事务
	 * @param connection
	 */
	public static void commitTransaction(Connection connection) {
		try {
			if (connection == null){
				return ;
			}
			// Commits only in manual mode: under auto-commit each statement is already committed,
			// and JDBC's commit() throws in that mode. Any exception, checked or not, is wrapped
			// in DbException.
			boolean isManualCommit = !connection.getAutoCommit();
			if (isManualCommit) {
				connection.commit();
			}
		} catch (Exception e) {
			throw new DbException("事务提交失败", e);
		}
	}

	/**
	 * 事务回滚 ，必须为手动提交才回滚事务
	 * @param connection
	 */
	public static void rollbackTransaction(Connection connection) {
		try {
			if (connection == null){
				return ;
			}
			// Same guard as commitTransaction, since JDBC's rollback() also throws under
			// auto-commit; a null connection is a silent no-op.
			boolean isManualCommit = !connection.getAutoCommit();
			if (isManualCommit) {
				connection.rollback();
			}
		} catch (Exception e) {
			throw new DbException("数据库事务回滚失败", e);
		}
	}
	
	public static void closeConnection(Connection conn) {
        // A null connection is ignored; a failure while closing is rethrown as DbException rather
        // than swallowed.
        if(conn != null){
            try {
                conn.close();
            } catch (SQLException e) {
                throw new DbException("关闭数据库连接失败", e);
            }
        }
    }
	
	/**
	 * 事务模板
	 * @param function
	 */
	public static <T> T tx(Supplier<T> function) {
		// The isolation level is read from configuration as a TransactionLevel enum, so this
		// overload behaves like the two-argument one with that level.
		return tx(AppConfig.getAsEnum("system.run.db.transaction.defaultLevel", TransactionLevel.class), function);
	}

	/**
	 * 事务模板,带事务隔离级别
	 * @param transactionLevel
	 * @param function
	 */
	public static <T> T tx(TransactionLevel transactionLevel, Supplier<T> function) {
		// The session carries the requested level and is registered in DbSessionContext before the
		// supplier runs, so any database work done inside the supplier can find it there.
		DbSession dbSession = new DbSession();
		dbSession.setLevel(transactionLevel);
		DbSessionContext.insertSession(dbSession);
		try {
			T t = function.get();
			// Commit is inside the try, so if the commit itself fails the catch below still rolls
			// back.
			DbSessionContext.commit();
			return t;
		}
		catch (Throwable e) {
			DbSessionContext.rollback();
			throw new DbException(e);
		}
		finally {
			// Runs after commit or rollback on every path, so the session is still registered
			// while either of them executes and is removed before tx returns or throws.
			DbSessionContext.removeSession();
		}
	}
	
	public static DbSession newSession() {
		// Only constructs the session; unlike tx, it does not register it in DbSessionContext.
		return new DbSession();
	}
	
	public static SqlExecutor getSqlExecutor(String dataSourceName) {
		// The executor depends only on the DbType of the named data source, so every forwarding
		// method below reaches the dialect that matches its target.
		return SqlExecutor.getSqlExecutor(getDataSourceDbType(dataSourceName));
	}
	
	public static String getDataSource(Class<? extends BaseDomain> domainClass) {
		DomainDefinition definition = DomainContext.getDomainDefinition(domainClass);
		String dataSource = definition.getDataSource();
		// A blank data source in the domain definition means the domain lives in the main source.
		return StringKit.isNotBlank(dataSource) ? dataSource : DataSourceContext.getMainSourceName();
	}
	
	private static DbType getDataSourceDbType(String dataSourceName) {
		return DataSourceContext.getDataSource(dataSourceName).getDbType();
	}
	
	public static String tableName(Class domainClass) {
		DomainDefinition definition = DomainContext.getDomainDefinition(domainClass);
		// Split domains map to many tables, so asking for one name is an error; the overload with
		// split arguments handles them.
		if (definition.getIsSplit()) {
			throw new SqlException(domainClass.getName() + " 是分表Domain，不能通过该方法获取表名");
		}
		return definition.getTableName();
	}
	
	public static String tableName(Class domainClass, Serializable ... args) {
		// Null or empty args fall back to the single-table form, which throws for split domains.
		if (args == null || args.length == 0) {
			return tableName(domainClass);
		}
		DomainDefinition definition = DomainContext.getDomainDefinition(domainClass);
		if (!definition.getIsSplit()) {
			throw new RuntimeException(domainClass.getName() + " 不是分表Domain，不能通过该方法获取表名");
		}
		String splitRule = definition.getSplitRule();
		// Each argument, in order, replaces one '*' in the split rule via StringKit.replaceOnce;
		// for a rule order_*_* and args 7 and 3 this gives order_7_3.
		for (Object arg : args) {
			splitRule = StringKit.replaceOnce(splitRule, "*", String.valueOf(arg));
		}
		return splitRule;
	}
	
	public static int execute(String statement) {
		return execute(DataSourceContext.getMainSourceName(), statement, null);
	}
	
	public static int execute(String dataSourceName, String statement) {
		return execute(dataSourceName, statement, null);
	}
	
	public static int execute(String statement, Serializable[] args) {
		return execute(DataSourceContext.getMainSourceName(), statement, args);
	}
	
	public static int execute(String dataSourceName, String statement, Serializable[] args) {
		// The same data source name picks the executor and is passed to it, so the statement runs
		// where the dialect was chosen.
		return getSqlExecutor(dataSourceName).execute(dataSourceName, statement, args); 
	}
	
	public static int execute(Sql sql) {
		// Both the executor and the target come from the Sql object's own data source.
		return getSqlExecutor(sql.getDataSourceName()).execute(sql); 
	}
	
	public static void createTable(Class<? extends BaseDomain> domainClass) {
		// The cast passes a null array rather than a one-element array holding null, so the
		// executor sees 'no split arguments'.
		createTable(getDataSource(domainClass), domainClass, (Serializable[]) null);
	}
	
	public static void createTable(Class<? extends BaseDomain> domainClass, Serializable ... splitArgs) {
		createTable(getDataSource(domainClass), domainClass, splitArgs);
	}
	
	public static void createTable(String dataSourceName, Class<? extends BaseDomain> domainClass) {
		createTable(dataSourceName, domainClass, (Serializable[]) null);
	}
	
	public static void createTable(String dataSourceName, Class<? extends BaseDomain> domainClass, Serializable ... splitArgs) {
		// Every createTable overload ends here; the split arguments, if any, go to the executor
		// unchanged.
		getSqlExecutor(dataSourceName).createTable(dataSourceName, domainClass, splitArgs);
	}
	
	public static void alterTable(Class domainClass) {
		alterTable(getDataSource(domainClass), domainClass, (Serializable[]) null);
	}
	
	public static void alterTable(Class domainClass, Serializable ... splitArgs) {
		alterTable(getDataSource(domainClass), domainClass, splitArgs);
	}
	
	public static void alterTable(String dataSourceName, Class domainClass) {
		alterTable(dataSourceName, domainClass, (Serializable[]) null);
	}
	
	public static void alterTable(String dataSourceName, Class domainClass, Serializable ... splitArgs) {
		// Every alterTable overload ends here, in the same way as createTable.
		getSqlExecutor(dataSourceName).alterTable(dataSourceName, domainClass, splitArgs);
	}
	
	/**
	 * Split domains have no single table and are skipped; every other domain is resolved with
	 * tableName(Class).
	 */
	public static void createOrAlterAllSingleTable() {
		List<DomainDefinition> domains = DomainContext.getAllDomainDefinition();
		domains.forEach(
			item -> {
				if (item.getIsSplit()) {
					return;
				}
				// Existence is checked in each domain's own data source, and create or alter then
				// goes to that same source.
				if (tableExist(item.getDomainClass())) {
					alterTable(item.getDomainClass());
				}
				else {
					createTable(item.getDomainClass());
				}
			}
		);
	}
	
	public static void createOrAlterAllSingleTable(String dataSource) {
		List<DomainDefinition> domains = DomainContext.getAllDomainDefinition();
		domains.forEach(
			item -> {
				if (item.getIsSplit()) {
					return;
				}
				// Every non-split domain is checked and created or altered in the one given data
				// source, whatever data source its own definition names.
				if (tableExist(dataSource, tableName(item.getDomainClass()))) {
					alterTable(dataSource, item.getDomainClass());
				}
				else {
					createTable(dataSource, item.getDomainClass());
				}
			}
		);
	}
	
	public static void createOrAlterSingleTable(Class<? extends BaseDomain> domainClass) {
		// With a single argument, Java chooses tableExist(Class) over the varargs overload, so
		// this path uses the single-table name and throws for split domains.
		if (tableExist(domainClass)) {
			alterTable(domainClass);
		}
		else {
			createTable(domainClass);
		}
	}
	
	public static void createOrAlterSingleTable(String dataSource, Class<? extends BaseDomain> domainClass) {
		if (tableExist(dataSource, tableName(domainClass))) {
			alterTable(dataSource, domainClass);
		}
		else {
			createTable(dataSource, domainClass);
		}
	}
	
	public static void createOrAlterMultiTable(Class<? extends BaseDomain> domainClass, Serializable ... splitArgs) {
		// The split arguments choose the concrete table. With none given, tableName falls back to
		// the single-table form and throws for a split domain.
		if (tableExist(domainClass, splitArgs)) {
			alterTable(domainClass, splitArgs);
		}
		else {
			createTable(domainClass, splitArgs);
		}
	}
	
	public static void createOrAlterMultiTable(String dataSource, Class<? extends BaseDomain> domainClass, Serializable ... splitArgs) {
		// Unlike the overload above, the table is looked up in the given data source, not the
		// domain's own.
		if (tableExist(dataSource, tableName(domainClass, splitArgs))) {
			alterTable(dataSource, domainClass, splitArgs);
		}
		else {
			createTable(dataSource, domainClass, splitArgs);
		}
	}
	
	public static boolean tableExist(Class domainClass) {
		// Uses the single-table name, so a split domain throws SqlException here instead of
		// returning false.
		return tableExist(getDataSource(domainClass), tableName(domainClass));
	}
	
	public static boolean tableExist(Class domainClass, Serializable ... splitArgs) {
		return tableExist(getDataSource(domainClass), tableName(domainClass, splitArgs));
	}
	
	public static boolean tableExist(String dataSourceName, String tableName) {
		// The existence query itself is dialect-specific and is left entirely to the executor.
		return getSqlExecutor(dataSourceName).tableExist(dataSourceName, tableName);
	}
	
	public static boolean columnExist(String dataSourceName, String tableName, String columnName) {
		return getSqlExecutor(dataSourceName).columnExist(dataSourceName, tableName, columnName);
	}
	
	public static Object insertOne(BaseDomain instance) {
		// A null instance returns null without touching the database; otherwise the instance's
		// runtime class chooses the data source and table.
		if (instance == null) { return null; }
		return insertOne(getDataSource(instance.getClass()), tableName(instance.getClass()), instance);
	}
	
	public static Object insertOne(BaseDomain instance, String tableName) {
		if (instance == null) { return null; }
		return insertOne(getDataSource(instance.getClass()), tableName, instance);	}
	
	public static Object insertOne(String dataSourceName, BaseDomain instance) {
		if (instance == null) { return null; }
		return insertOne(dataSourceName, tableName(instance.getClass()), instance);
	}
	
	public static Object insertOne(String dataSourceName, String tableName, BaseDomain instance) {
		// All insertOne overloads end here; the returned Object comes straight from the executor.
		return getSqlExecutor(dataSourceName).insertOne(dataSourceName, tableName, instance);
	}
	
	public static Object insertOneIfNotExist(BaseDomain instance, String[] checkCols) {
		// checkCols names the columns the executor uses to decide whether a matching row already
		// exists.
		if (instance == null) { return null; }
		return insertOneIfNotExist(getDataSource(instance.getClass()), tableName(instance.getClass()), instance, checkCols);
	}
	
	public static Object insertOneIfNotExist(BaseDomain instance, String tableName, String[] checkCols) {
		if (instance == null) { return null; }
		return insertOneIfNotExist(getDataSource(instance.getClass()), tableName, instance, checkCols);
	}
	
	public static Object insertOneIfNotExist(String dataSourceName, BaseDomain instance, String[] checkCols) {
		if (instance == null) { return null; }
		return insertOneIfNotExist(dataSourceName, tableName(instance.getClass()), instance, checkCols);	
	}
	
	public static Object insertOneIfNotExist(String dataSourceName, String tableName, BaseDomain instance, String[] checkCols) {
		return getSqlExecutor(dataSourceName).insertOneIfNotExist(dataSourceName, tableName, instance, checkCols);
	}
	
	public static int insert(String tableName, String[] cols, Sql querySql) {
		// Inserts into the given columns from the rows of querySql, on the main data source.
		return insert(DataSourceContext.getMainSourceName(), tableName, cols, querySql);
	}
	
	public static int insert(String dataSourceName, String tableName, String[] cols, Sql querySql) {
		return getSqlExecutor(dataSourceName).insert(dataSourceName, tableName, cols, querySql);
	}
	
	public static Long insert(String tableName, Serializable[] colAndValues) {
		return insert(DataSourceContext.getMainSourceName(), tableName, colAndValues);
	}
	
	public static Long insert(String dataSourceName, String tableName, Serializable[] colAndValues) {
		// An empty, null or odd-length array is rejected before any SQL is built.
		if(colAndValues == null || colAndValues.length == 0){
			throw new SqlException("colAndValues不能为空");
		}
		if (colAndValues.length % 2 != 0){
			throw new SqlException("colAndValues 参数数量不正确");
		}
		// Splits alternating pairs into parallel arrays: {"name","a","age",3} gives cols [name,
		// age] and values ["a", 3]. A name slot that is not a String fails the cast with
		// ClassCastException.
		String[] cols = new String[colAndValues.length / 2];
		Serializable[] values = new Serializable[colAndValues.length / 2];
		for(int i = 0; i < colAndValues.length; i += 2) {
			cols[i / 2] = (String)colAndValues[i];
			values[i / 2] = colAndValues[i + 1];
		}
		return getSqlExecutor(dataSourceName).insert(dataSourceName, tableName, cols, values);
	}
	
	public static Long insertIfNotExist(String tableName, Serializable[] insertColAndValues, Serializable[] checkColAndValues) {
		return insertIfNotExist(DataSourceContext.getMainSourceName(), tableName, insertColAndValues, checkColAndValues);
	}
	
	public static Long insertIfNotExist(String dataSourceName, String tableName, Serializable[] insertColAndValues, Serializable[] checkColAndValues) {
		// The insert pairs must be present and even; the check pairs may be null, but if given
		// they must also be even. Both arrays reach the executor unsplit.
		if(insertColAndValues == null || insertColAndValues.length == 0){
			throw new SqlException("insertColAndValues不能为空");
		}
		if (insertColAndValues.length % 2 != 0){
			throw new SqlException("insertColAndValues 参数数量不正确");
		}
		if (checkColAndValues != null && checkColAndValues.length % 2 != 0){
			throw new SqlException("checkColAndValues 参数数量不正确");
		}
		return getSqlExecutor(dataSourceName).insertIfNotExist(dataSourceName, tableName, insertColAndValues, checkColAndValues);
	}
	
	public static List<? extends BaseDomain> insertBatch(List<? extends BaseDomain> instances) {
		// The null cast makes tableNameArgs a null array, which tableName treats as 'no
		// arguments'.
		return insertBatch(instances, (Serializable[])null);
	}
	
	public static List<? extends BaseDomain> insertBatch(List<? extends BaseDomain> instances, Serializable ... tableNameArgs) {
		// 没有实例的情况
		if(instances == null || instances.isEmpty()){
			return instances;
		}
		// Data source and table come from the first element's class, so every element of the list
		// is written to that one table.
		BaseDomain instance = instances.get(0);
		Class<? extends BaseDomain> domainClass = instance.getClass();
		return insertBatch(getDataSource(domainClass), tableName(domainClass, tableNameArgs), instances);
	}
	
	public static List<? extends BaseDomain> insertBatch(String dataSourceName, List<? extends BaseDomain> instances) {
		// 没有实例的情况
		if(instances == null || instances.isEmpty()){
			return instances;
		}
		BaseDomain instance = instances.get(0);
		Class<? extends BaseDomain> domainClass = instance.getClass();
		// No split arguments here, so a split domain throws from tableName.
		return insertBatch(dataSourceName, tableName(domainClass), instances);
	}
	
	public static List<? extends BaseDomain> insertBatch(String dataSourceName, List<? extends BaseDomain> instances, Serializable ... tableNameArgs) {
		// 没有实例的情况
		if(instances == null || instances.isEmpty()){
			return instances;
		}
		BaseDomain instance = instances.get(0);
		Class<? extends BaseDomain> domainClass = instance.getClass();
		return insertBatch(dataSourceName, tableName(domainClass, tableNameArgs), instances);
	}
	
	public static List<? extends BaseDomain> insertBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances) {
		// Default batch size of 500 rows per executor batch.
		return insertBatch(dataSourceName, tableName, instances, 500);
	}
	
	public static List<? extends BaseDomain> insertBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances, int batchCount) {
		return getSqlExecutor(dataSourceName).insertBatch(dataSourceName, tableName, instances, batchCount);
	}
	
	public static <T> T getOne(Class<? extends BaseDomain> domainClass, Serializable[] colAndValues) {
		// Data source and table both come from the domain definition, and the domain class is also
		// the result type.
		return getOne(getDataSource(domainClass), tableName(domainClass), domainClass, colAndValues);
	}
	
	public static <T> T getOne(String tableName, Class resultClass, Serializable[] colAndValues) {
		return getOne(DataSourceContext.getMainSourceName(), tableName, resultClass, colAndValues);
	}
	
	public static <T> T getOne(String dataSourceName, String tableName, Class resultClass, Serializable[] colAndValues) {
		// An odd-length array is rejected; a null array means no filter at all.
		if (colAndValues != null && colAndValues.length % 2 != 0){
			throw new SqlException("colAndValues对应的参数必须是2的整数倍，按照column,value,column,value。。。的顺序传入");
		}
		Sql sql = Sql.build(dataSourceName, tableName);
		if (colAndValues != null) {
			// Each pair adds one equality condition in order, so {"status",1,"type","a"} gives
			// eq(status,1) then eq(type,a).
			for (int i = 0;i < colAndValues.length; i += 2) {
				sql.eq((String)colAndValues[i], colAndValues[i + 1]);
			}
		}
		// The result class must be set on the Sql, because getOne(Sql) reads it from there to map
		// the row.
		sql.setDomainClass(resultClass);
		return getOne(sql);
	}
	
	 
	public static <T> T getOne(Sql sql) {
		// Unchecked cast: T is whatever the caller expects, and the Sql's domain class is passed
		// on as the mapping type.
		return (T) getOne(sql.getDataSourceName(), sql.getStatement(), sql.getArgs(), sql.getDomainClass());
	}
	
	public static <T> T getOne(String statement, Serializable[] args, Class<T> resultClass) { 
		// Uses the main data source both to pick the executor and as the target.
		return getSqlExecutor(DataSourceContext.getMainSourceName()).getOne(DataSourceContext.getMainSourceName(), statement, args, resultClass);
	}
	
	public static <T> T getOne(String dataSourceName, String statement, Serializable[] args, Class<T> resultClass) {
		return getSqlExecutor(dataSourceName).getOne(dataSourceName, statement, args, resultClass);
	}
	
	public static <T> T getById(String dataSourceName, String tableName, Serializable id, Class resultClass) {
		// The filter is always on a column named literally id.
		return getOne(Sql.build(dataSourceName, tableName).setDomainClass(resultClass).eq("id", id));
	}
	
	public static <T> T getById(String tableName, Serializable id, Class resultClass) {
		// This Sql is built without a data source name, unlike the overload above.
		return getOne(Sql.build(tableName).setDomainClass(resultClass).eq("id", id));
	}
	
	public static <T> T getById(Class<? extends BaseDomain> domainClass, Serializable id) {
		return getOne(Sql.build(domainClass).eq("id", id));
	}
	
	public static <T> T getById(String dataSourceName, Class<? extends BaseDomain> domainClass, Serializable id) {
		// The table name comes from Sql.build with the domain class, on the given data source.
		return getOne(Sql.build(dataSourceName, domainClass).eq("id", id));
	}
	
	public static <T> List<T> getList(Class<? extends BaseDomain> domainClass, Serializable[] colAndValues) {
		// Mirrors getOne: the domain definition supplies the data source and table, and the domain
		// class is the element type.
		return getList(getDataSource(domainClass), tableName(domainClass), domainClass, colAndValues);
	}
	
	public static <T> List<T> getList(String tableName, Class resultClass, Serializable[] colAndValues) {
		return getList(DataSourceContext.getMainSourceName(), tableName, resultClass, colAndValues); 
	}
	
	public static <T> List<T> getList(String dataSourceName, String tableName, Class resultClass, Serializable[] colAndValues) {
		// The same pair rules as getOne: odd length throws, null means no conditions, and each
		// pair adds an eq in order.
		if (colAndValues != null && colAndValues.length % 2 != 0){
			throw new SqlException("colAndValues对应的参数必须是2的整数倍，按照column,value,column,value。。。的顺序传入");
		}
		Sql sql = Sql.build(dataSourceName, tableName);
		if (colAndValues != null) {
			for (int i = 0;i < colAndValues.length; i += 2) {
				sql.eq((String)colAndValues[i], colAndValues[i + 1]);
			}
		}
		sql.setDomainClass(resultClass);
		return getList(sql);
	}
	
	public static <T> List<T> getList(Sql sql) {
		return (List<T>) getList(sql.getDataSourceName(), sql.getStatement(), sql.getArgs(), sql.getDomainClass());
	}
	
	public static <T> Pager<T> getListByPage(Sql sql, int pageNum, int pageSize) {
		// Wraps the page number and size in a new Pager before delegating.
		return getListByPage(sql, Pager.build(pageNum, pageSize));
	}
	
	/**
	 * With a null pager, no paging is applied and the full result list goes into a fresh Pager.
	 * Otherwise the page is set on the Sql after the total count is read, and before the list is.
	 */
	public static <T> Pager<T> getListByPage(Sql sql, Pager pager) {
		// The count is taken before page() changes the Sql, so totalCount covers every matching
		// row and not only the current page.
		int totalCount = getCount(sql);
		if (pager == null) {
			pager = new Pager<>();
		}
		else {
			// This modifies the caller's Sql; after the call it still carries the page settings.
			sql.page(pager.getPageNum(), pager.getPageSize());
		}
		
		List list = getList(sql);
		// A Pager passed in is filled and returned as the same object.
		pager.setList(list);
		pager.setTotalCount(totalCount);
		return pager;
	}
	
	public static <T> List<T> getList(String statement, Serializable[] args, Class<T> resultClass) {
		return getList(DataSourceContext.getMainSourceName(), statement, args, resultClass);
	}
	
	public static <T> List<T> getList(String dataSourceName, String statement, Serializable[] args, Class<T> resultClass) {
		// All getList overloads end here; the executor maps rows to resultClass.
		return getSqlExecutor(dataSourceName).getList(dataSourceName, statement, args, resultClass);
	}
	
	//查询某一列
	public static <T> T getColumn(Sql sql, Class<T> columnClass) {
		// Reads one column value into columnClass, using the Sql's statement, arguments and data
		// source.
		return getSqlExecutor(sql.getDataSourceName()).getColumn(sql.getDataSourceName(), sql.getStatement(), sql.getArgs(), columnClass);
	}
	
	//查询某一列
	public static <T> T getColumn(Sql sql, JavaType columnType) {
		// A Jackson JavaType can describe parameterised types such as a list of longs, which a
		// Class cannot.
		return getSqlExecutor(sql.getDataSourceName()).getColumn(sql.getDataSourceName(), sql.getStatement(), sql.getArgs(), columnType);
	}
	
	//查询某一列
	public static <T> T getColumn(String statement, Serializable[] args, Class<T> columnClass) {
		return getSqlExecutor(DataSourceContext.getMainSourceName()).getColumn(DataSourceContext.getMainSourceName(), statement, args, columnClass);
	}
	
	public static <T> T getColumn(String statement, Serializable[] args, JavaType columnType) {
		return getSqlExecutor(DataSourceContext.getMainSourceName()).getColumn(DataSourceContext.getMainSourceName(), statement, args, columnType);
	}
	
	//查询某一列
	public static <T> T getColumn(String dataSourceName, String statement, Serializable[] args, Class<T> columnClass) {
		return getSqlExecutor(dataSourceName).getColumn(dataSourceName, statement, args, columnClass);
	}
	
	//查询某一列
	public static <T> T getColumn(String dataSourceName, String statement, Serializable[] args, JavaType columnType) {
		return getSqlExecutor(dataSourceName).getColumn(dataSourceName, statement, args, columnType);
	}
	
	public static int getCount(Sql sql) {
		// The count query is built by the executor from the Sql, so its form is dialect-specific.
		return getSqlExecutor(sql.getDataSourceName()).getCount(sql);
	}
	
	public static boolean checkExist(String tableName, Serializable[] colAndValues) {
		return checkExist(DataSourceContext.getMainSourceName(), tableName, colAndValues);
	}
	
	public static boolean checkExist(Class<? extends BaseDomain> domainClass, Serializable[] colAndValues) {
		return checkExist(getDataSource(domainClass), tableName(domainClass), colAndValues);
	}
	
	public static boolean checkExist(String dataSourceName, String tableName, Serializable[] colAndValues) {
		// Plain existence check: the same as checkExistExcept with no exclusion.
		return checkExistExcept(dataSourceName, tableName, colAndValues, null, null);
	}
	
	public static boolean checkExistExcept(String tableName, Serializable[] colAndValues, String exceptColumn, Serializable exceptValue) {
		return checkExistExcept(DataSourceContext.getMainSourceName(), tableName, colAndValues, exceptColumn, exceptValue);
	}
	
	public static boolean checkExistExcept(Class<? extends BaseDomain> domainClass, Serializable[] colAndValues, String exceptColumn, Serializable exceptValue) {
		return checkExistExcept(getDataSource(domainClass), tableName(domainClass), colAndValues,  exceptColumn, exceptValue);
	}
	
	public static boolean checkExistExcept(String dataSourceName, String tableName, Serializable[] colAndValues, String exceptColumn, Serializable exceptValue) {
		// Same pair rules as the queries above: odd length throws, and each pair adds an eq
		// condition in order.
		if (colAndValues != null && colAndValues.length % 2 != 0){
			throw new SqlException("colAndValues对应的参数必须是2的整数倍，按照column,value,column,value。。。的顺序传入");
		}
		Sql sql = Sql.build(dataSourceName, tableName);
		if (colAndValues != null) {
			for (int i = 0;i < colAndValues.length; i += 2) {
				sql.eq((String)colAndValues[i], colAndValues[i + 1]);
			}
		}
		// The exclusion is applied only when both column and value are non-null; if either is null
		// the check covers all rows.
		if (exceptColumn != null && exceptValue != null) {
			sql.ueq(exceptColumn, exceptValue);
		}
		
		return checkExist(sql);
	}
	
	public static boolean checkExist(Sql sql) {
		// The Sql is changed by page(1) before counting, and the caller's Sql keeps that change.
		sql.page(1);
		return getCount(sql) > 0;
	}
	
	public static int getSum(String columnName, Sql sql) {
		// The executor sums with int as the target type; its result is then narrowed with
		// intValue().
		return getSqlExecutor(sql.getDataSourceName()).getSum(columnName, sql, int.class).intValue();
	}
	
	public static double getSumAsDouble(String columnName, Sql sql) {
		// The same as getSum but with double as the target type, for fractional columns.
		return getSqlExecutor(sql.getDataSourceName()).getSum(columnName, sql, double.class).doubleValue();
	}
	
	/**
	 * 更新一个实例
	 * @param instance
	 * @return
	 */
	public static int updateOne(BaseDomain instance) {
		// A null instance updates nothing and reports 0 rows without a database call.
		if (instance == null) { return 0; }
		return updateOne(getDataSource(instance.getClass()), tableName(instance.getClass()), instance);
	}
	
	public static int updateOne(String tableName, BaseDomain instance) {
		if (instance == null) { return 0; }
		return updateOne(getDataSource(instance.getClass()), tableName, instance);
	}
	
	public static int updateOne(String dataSourceName, String tableName, BaseDomain instance) {
		// All updateOne overloads end here; the executor decides which columns and key identify
		// the row.
		return getSqlExecutor(dataSourceName).updateOne(dataSourceName, tableName, instance);
	}
	
	public static int updateById(Class<? extends BaseDomain> domainClass, Serializable id, Serializable[] colAndValues) {
		return updateById(getDataSource(domainClass), tableName(domainClass), id, colAndValues);
	}
	
	public static int updateById(String tableName, Serializable id, Serializable[] colAndValues) {
		return updateById(DataSourceContext.getMainSourceName(), tableName, id, colAndValues);
	}
	
	public static int updateById(String dataSourceName, String tableName, Serializable id, Serializable[] colAndValues) {
		// A null id or null pair array returns 0 rows without building any SQL.
		if (id == null) { return 0; }
		if (colAndValues == null) { return 0; }
		if (colAndValues.length % 2 != 0) {
			throw new SqlException("colAndValues参数数量不对，需要按照列名、值、列名、值...的格式成对传入");
		}
		
		// The row is matched on the column named id, and each pair then becomes a SET entry.
		Sql sql = Sql.build(dataSourceName, tableName).eq("id", id);
		for (int i = 0; i < colAndValues.length; i += 2) {
			// The column slot is passed to set() as is, without the String cast the query builders
			// use.
			sql.set(colAndValues[i], colAndValues[i + 1]);
		}
		
		return update(sql);
		
	}
	
	public static int update(Sql sql) {
		// update() is called before getStatement() and getArgs() are read, so the statement passed
		// to the executor is read only after that call has changed the Sql.
		sql.update();
		return getSqlExecutor(sql.getDataSourceName()).update(sql.getDataSourceName(), sql.getStatement(), sql.getArgs());
	}
	
	public static int update(String statement, Serializable[] args) {
		return update(DataSourceContext.getMainSourceName(), statement, args);
	}
	
	public static int update(String dataSourceName, String statement, Serializable[] args) {
		return getSqlExecutor(dataSourceName).update(dataSourceName, statement, args); 
	}
	
	public static int updateBatch(List<? extends BaseDomain> instances) {
		// An empty or null list returns 0 rows; the first element's class chooses the data source
		// and table.
		if (instances == null || instances.isEmpty()) { return 0;}
		Class<? extends BaseDomain> clazz = instances.get(0).getClass();
		return updateBatch(getDataSource(clazz), tableName(clazz), instances);
	}
	
	public static int updateBatch(String tableName, List<? extends BaseDomain> instances) {
		if (instances == null || instances.isEmpty()) { return 0;}
		Class<? extends BaseDomain> clazz = instances.get(0).getClass();
		return updateBatch(getDataSource(clazz), tableName, instances);
	}
	
	public static int updateBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances) {
		// Default batch size of 500, as for insertBatch.
		return updateBatch(dataSourceName, tableName, instances, 500);
	}
	
	public static int updateBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances, int batchCount) {
		return getSqlExecutor(dataSourceName).updateBatch(dataSourceName, tableName, instances, batchCount);
	}
	
	public static BaseDomain saveOne(BaseDomain instance) {
		// A null instance returns null; the executor decides between insert and update and returns
		// the saved instance.
		if (instance == null) { return null; }
		Class<? extends BaseDomain> clazz = instance.getClass();
		return saveOne(getDataSource(clazz), tableName(clazz), instance);
	}
	
	public static BaseDomain saveOne(String tableName, BaseDomain instance) {
		if (instance == null) { return null; }
		return saveOne(getDataSource(instance.getClass()), tableName, instance);
	}
	
	public static BaseDomain saveOne(String dataSourceName, String tableName, BaseDomain instance) {
		return getSqlExecutor(dataSourceName).saveOne(dataSourceName, tableName, instance);
	}
	
	public static List<? extends BaseDomain> saveBatch(List<? extends BaseDomain> instances) {
		// An empty or null list comes back unchanged; otherwise the first element's class chooses
		// the data source and table.
		if(instances == null || instances.isEmpty()){
			return instances;
		}
		Class<? extends BaseDomain> clazz = instances.get(0).getClass();
		return saveBatch(getDataSource(clazz), tableName(clazz), instances);
	}
	
	public static List<? extends BaseDomain> saveBatch(String tableName, List<? extends BaseDomain> instances) {
		if(instances == null || instances.isEmpty()){
			return instances;
		}
		String dataSource = getDataSource(instances.get(0).getClass());
		return saveBatch(dataSource, tableName, instances);
	}
	
	public static List<? extends BaseDomain> saveBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances) {
		// Calls the executor directly with the default batch size of 500.
		return getSqlExecutor(dataSourceName).saveBatch(dataSourceName, tableName, instances, 500);
	}
	
	public static List<? extends BaseDomain> saveBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances, int batchCount) {
		return getSqlExecutor(dataSourceName).saveBatch(dataSourceName, tableName, instances, batchCount);
	} 
	
	/***
	 * 删除一个实例
	 * @param instance
	 * @return
	 */
	public static int delOne(BaseDomain instance) {
		// A null instance deletes nothing and returns 0.
		if (instance == null) { return 0; }
		Class<? extends BaseDomain> clazz = instance.getClass();
		return delOne(getDataSource(clazz), tableName(clazz), instance);
	}
	
	public static int delOne(String tableName, BaseDomain instance) {
		if (instance == null) { return 0; }
		return delOne(getDataSource(instance.getClass()), tableName, instance);
	}
	
	public static int delOne(String dataSourceName, String tableName, BaseDomain instance) {
		// All delOne overloads end here; the executor decides how the instance identifies its row.
		return getSqlExecutor(dataSourceName).delOne(dataSourceName, tableName, instance);
	}
	
	public static int del(Sql sql) {
		// Deletes with whatever conditions the Sql carries, on the Sql's own data source.
		return getSqlExecutor(sql.getDataSourceName()).del(sql);
	}
	
	public static int delById(Class<? extends BaseDomain> domainClass, Serializable id) {
		return delById(getDataSource(domainClass), tableName(domainClass), id);
	}
	
	public static int delById(String tableName, Serializable id) {
		return delById(DataSourceContext.getMainSourceName(), tableName, id);
	}
	
	public static int delById(String dataSourceName, String tableName, Serializable id) {
		// Deletes by equality on the column named id.
		return del(Sql.build(dataSourceName, tableName).eq("id", id));
	}
	
	/**
	 * Boolean values are always valid, and integer and floating types are valid only when greater
	 * than zero. Strings must be non-blank and arrays non-empty; any other non-null type counts as
	 * valid. Examples: 0 and -1L give false, "  " gives false, Boolean false gives true, an empty
	 * int[] gives false, and Double.NaN gives false because !(NaN > 0) holds.
	 */
	@SuppressWarnings("unchecked")
	public static boolean isOk(Object value) {
		if(value == null) { return false; }
		
		Class clazz = value.getClass();
		if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
			// 布尔值不论真假都视为有效
			return true;
		}
		else if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
			if(((Integer)value) <= 0) { return false; }
		}
		else if (clazz.equals(String.class)) {
			return (StringKit.isNotBlank(value.toString()));
		}
		else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
			if(!(((Double)value) > 0.0d)) { return false; }
		}
		else if (clazz.equals(Long.class) || clazz.equals(long.class)) {
			if(((Long)value) <= 0L) { return false; }
		}
		else if (clazz.equals(Short.class) || clazz.equals(short.class)) {
			if(((Short)value) <= 0) { return false; }
		}
		else if (clazz.equals(Byte.class) || clazz.equals(byte.class)) {
			if(((Byte)value) <= 0) { return false; }
		}
		else if (clazz.equals(Float.class) || clazz.equals(float.class)) {
			if(!(((Float)value) > 0.0f)) { return false; }
		}
		else if (clazz.isArray()) {
			if(value == null) { return false; }
			if(Array.getLength(value) <= 0) { return false; }
		}
		return true;
	}
	
	public static boolean isNotOk(Object value) {
		// The exact negation of isOk, so null is 'not ok'.
		return isOk(value) == false;
	}
	
	//用于sql的多条件传入
	public static <T> T[] args(T ... args) {
		return args;
	}
	
	/**
	 * Only TABLE domains are accepted. Every normal column yields exactly one ColAndValue, in the
	 * definition's column order.
	 */
	public static List<ColAndValue> analyseDomainColAndValues(BaseDomain instance, boolean generatePrimaryKeyValue) {
		DomainDefinition definition = DomainContext.getDomainDefinition(instance.getClass());
		if (definition.getType() != DomainType.TABLE) {
			throw new SqlException(instance.getClass() + "不是表结构，无法执行操作");
		}
		List<ColumnDefinition> columns = definition.getNormalColumnList();
		
		List<ColAndValue> result = new LinkedList<DbKit.ColAndValue>();
		
		try {
			//	获取指定需要设置null值的字段列表
			String[] nullColumns = instance.getNullColumns();
			
			for (ColumnDefinition column : columns) {
				ColAndValue item = new ColAndValue(); 
				item.column = column;
				item.name = column.getName();
				// The item is added before its value is decided, so a primary key skipped below
				// still appears in the list with a null value.
				result.add(item);
				if (column.getIsPrimaryKey()) { 
					item.isPrimaryKey = true;
					Serializable columnValue = (Serializable)column.getField().get(instance);
					// A key counts as missing when it is null or is a Number whose intValue() is
					// 0, so a Long 0 also triggers generation.
					if(columnValue == null
						|| ( (columnValue instanceof Number) &&  ((Number)columnValue).intValue() == 0 )) {
						//生成主键
						if (!generatePrimaryKeyValue) {
							// Without key generation, a missing key leaves its item marked as
							// primary key with a null value.
							continue ;
						}
						
						switch(column.getGenerateFrom()) {
							case AUTOINCREMENT: {
								//	自增长，不设置主键值
								item.value = null;
							}
							break;
							case UUID: {
								String uuid = IdUtil.fastSimpleUUID();
								item.value = uuid;
								// The generated UUID is also written back into the instance field,
								// so the caller sees the new key.
								column.getField().set(instance, uuid);
							}
							break;
							case SNOWFLAKE: {
								Serializable snowValue = null;
								// Snowflake ids come from Hutool with worker id 1 and datacenter
								// id 1.
								Snowflake snowflake = IdUtil.getSnowflake(1, 1);
								// A Long or long field gets the numeric id and a String field gets
								// its string form; the value is then stored in the item and
								// written back into the instance.
								if(column.getField().getType() == Long.class 
									|| column.getField().getType() == long.class) {
									snowValue = snowflake.nextId();
								}
								else if(column.getField().getType() == String.class) {
									snowValue = snowflake.nextIdStr();
								}
								item.value = snowValue;
								column.getField().set(instance, snowValue);
							}
							break;
						}
			
					}
					else {
						item.value = columnValue;
					}
				}
				else { 
					item.isPrimaryKey = false;
					//	检查是否需要为空 
					if (ArrayUtil.contains(nullColumns, column.getName())) {
						item.value = null;
					}
					else {
						Serializable value = (Serializable)column.getField().get(instance);
						if (value == null) {
							// A field that is merely null is sent as Exp.new_("default") rather
							// than null, which keeps it apart from a column listed in
							// getNullColumns.
							item.value = Exp.new_("default");
						}
						else {
							item.value = value;
						}
					} 
				}
			}
			
			// Since each column adds an item, the list is empty only when the definition has no
			// normal columns.
			if(result.isEmpty()) {
				throw new SqlException("实例所有字段都未指定值，操作失败");
			}
			
			return result;
		}
		catch (Throwable e) {
			// Runtime exceptions, such as the SqlException above, pass through unchanged. Checked
			// failures such as reflective access errors, and Errors, are wrapped in SqlException.
			if (e instanceof RuntimeException) {
				throw (RuntimeException)e;
			}
			else {
				throw new SqlException("插入数据时发生异常", e);
			}
		}
	}
	
	/**
	 * Mutable holder for one column of an instance. value may be null for an explicit null, an
	 * autoincrement key or a skipped key, or an Exp for a default; column points back to the full
	 * definition.
	 */
	public static class ColAndValue {
		public String name;
		
		public Serializable value;
		
		public boolean isPrimaryKey;
		
		public ColumnDefinition column;
	}
}
