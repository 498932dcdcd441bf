/*
 * Runs MySQL persistence operations by building statements with the Sql builder, taking a
 * connection for the named data source from DbSessionContext and running them through
 * DbKit.RUNNER. Methods that take domain objects read DomainDefinition metadata (primary keys,
 * auto-increment column, normal columns) and read field values by reflection to build insert,
 * save, update and delete statements. Generated keys are written back into instances through
 * IdColumnHandler or IdsColumnHandler. The batch methods group consecutive instances whose
 * statement text is identical and flush a group when the text changes or batchCount is reached.
 * JDBC failures are wrapped in DbException, SqlException or RuntimeException.
 */
package tech.jalratra.framework.kuafu.db.sql.mysql;

import cn.hutool.core.util.ArrayUtil;

import com.fasterxml.jackson.databind.JavaType;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;
import tech.jalratra.framework.kuafu.bean.annotation.ClassInitialize;
import tech.jalratra.framework.kuafu.db.DbException;
import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.datasource.DbType;
import tech.jalratra.framework.kuafu.db.session.DbSessionContext;
import tech.jalratra.framework.kuafu.db.sql.Exp;
import tech.jalratra.framework.kuafu.db.sql.Sql;
import tech.jalratra.framework.kuafu.db.sql.SqlException;
import tech.jalratra.framework.kuafu.db.sql.SqlExecutor;
import tech.jalratra.framework.kuafu.db.sql.handler.BaseRowProcessor;
import tech.jalratra.framework.kuafu.db.sql.handler.ColumnHandler;
import tech.jalratra.framework.kuafu.db.sql.handler.IdColumnHandler;
import tech.jalratra.framework.kuafu.db.sql.handler.IdHandler;
import tech.jalratra.framework.kuafu.db.sql.handler.IdsColumnHandler;
import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.domain.ColumnDefinition;
import tech.jalratra.framework.kuafu.domain.DomainContext;
import tech.jalratra.framework.kuafu.domain.DomainDefinition;
import tech.jalratra.framework.kuafu.kits.StringKit;

@Bean(lazyInit = true)
@ClassInitialize
public class MysqlExecutor extends SqlExecutor {
	static {
		// Runs once when the class is initialized, so the MYSQL mapping to this executor exists
		// only after the class has been loaded.
		SqlExecutor.registerExecutor(DbType.MYSQL, MysqlExecutor.class);
	}

	@Override
	public int execute(String dataSourceName, String statement, Serializable[] args) {
		// A blank statement returns 0 before any connection is taken from the session context.
		if (StringKit.isBlank(statement)) {
			return 0;
		}
		try {
			// Unlike the other methods here, a SQLException from this path is wrapped in
			// DbException, not SqlException.
			Connection connection = DbSessionContext.getConnection(dataSourceName);
			return DbKit.RUNNER.executeCommon(connection, statement, args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	@Override
	public int execute(Sql sql) {
		String statement = sql.getStatement();
		// Checking here too means a blank statement returns 0 without reading the arguments.
		if (StringKit.isBlank(statement)) {
			return 0;
		}
		Serializable[] args = sql.getArgs();
		return this.execute(sql.getDataSourceName(), statement, args);
	}

	@Override
	public void createTable(String dataSourceName, Class<? extends BaseDomain> domainClass, Serializable... args) {
		// The statement is generated from the domain class metadata, and the affected-row count
		// from execute is discarded.
		this.execute(Sql.build(dataSourceName, domainClass, args).create());
	}

	@Override
	public void alterTable(String dataSourceName, Class<? extends BaseDomain> domainClass, Serializable... args) {
		this.execute(Sql.build(dataSourceName, domainClass, args).alter());
	}

	@Override
	public boolean tableExist(String dataSourceName, String tableName) {
		Connection connection = DbSessionContext.getConnection(dataSourceName);
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			// Looks in the connection's current catalog across any schema (null) and matches only
			// the TABLE type, so a view with the name does not count. Under JDBC the table name is
			// a pattern, so "_" and "%" act as wildcards; the result is true if at least one row
			// matches.
			try (ResultSet tables = metaData.getTables(connection.getCatalog(), null, tableName, new String[] { "TABLE" })) {
				return tables.next();
			}
		} catch (Exception e) {
			throw new SqlException("检查表是否存在时发生异常", e);
		}
	}

	@Override
	public boolean columnExist(String dataSourceName, String tableName, String columnName) {
		Connection connection = DbSessionContext.getConnection(dataSourceName);
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			// The table and column names are both JDBC patterns, and no table type is given, so a
			// matching column in a view also counts.
			try (ResultSet columns = metaData.getColumns(connection.getCatalog(), null, tableName, columnName)) {
				return columns.next();
			}
		} catch (Exception e) {
			throw new SqlException("检查表字段是否存在时发生异常", e);
		}
	}

	@Override
	public Object insertOne(String dataSourceName, String tableName, BaseDomain instance) {
		if (instance == null) {
			return null;
		}
		// The generated key goes to IdColumnHandler, which writes it into the auto-increment field
		// when there is one. The handler's result is returned as is.
		Sql sql = Sql.build(dataSourceName, tableName).insert(instance);
		DomainDefinition definition = DomainContext.getDomainDefinition(instance.getClass());
		Field idField = null;
		// column is null when the domain has no auto-increment column, so idField stays null in
		// that case.
		ColumnDefinition column = definition.getColumn(definition.getAutoIncrementColumn());
		if (column != null) {
			idField = column.getField();
		}
		try {
			String statement = sql.getStatement();
			Object[] args = sql.getArgs();
			return DbKit.RUNNER.insert(DbSessionContext.getConnection(dataSourceName), statement, new IdColumnHandler(idField, instance), args);
		} catch (Exception e) {
			throw new SqlException("插入数据时发生异常", e);
		}
	}

	@Override
	public Object insertOneIfNotExist(String dataSourceName, String tableName, BaseDomain instance, String[] checkCols) {
		if (instance == null) {
			return null;
		}
		// Collects column/value pairs in a flat array as name, value, name, value. Unset values
		// (the default expression) are skipped, and so are null values unless the column is listed in getNullColumns, so an explicit null is inserted
		// and also compared with IS NULL.
		List<DbKit.ColAndValue> colAndValues = DbKit.analyseDomainColAndValues(instance, true);
		List<Serializable> insertColAndValues = new LinkedList<>();
		List<Serializable> checkColsAndValues = new LinkedList<>();
		for (DbKit.ColAndValue item : colAndValues) {
			// For example, with name="a", age=null (not listed in getNullColumns) and checkCols
			// {"name","age"}, the insert pairs are [name,"a"] and the check pairs are [name,"a"].
			// A check column that is filtered out here never reaches the existence check.
			if (item.value instanceof Exp || item.value == null && !ArrayUtil.contains(instance.getNullColumns(), item.name)) {
				continue;
			}
			insertColAndValues.add(item.name);
			insertColAndValues.add(item.value);
			if (ArrayUtil.contains(checkCols, item.name)) {
				checkColsAndValues.add(item.name);
				checkColsAndValues.add(item.value);
			}
		}
		try {
			// Passes both lists as flat name/value arrays, the format insertIfNotExist expects.
			Object id = this.insertIfNotExist(dataSourceName, tableName, insertColAndValues.toArray(new Serializable[insertColAndValues.size()]), checkColsAndValues.toArray(new Serializable[checkColsAndValues.size()]));
			// A non-null result here is the generated key. It is set into the instance only when an
			// auto-increment column exists, and that call's result is what gets returned.
			if (id != null) {
				DomainDefinition definition = DomainContext.getDomainDefinition(instance.getClass());
				Field idField = null;
				ColumnDefinition column = definition.getColumn(definition.getAutoIncrementColumn());
				if (column != null) {
					idField = column.getField();
					id = IdColumnHandler.handle(instance, idField, id);
				}
			}
			return id;
		} catch (Exception e) {
			throw new SqlException("插入数据时发生异常", e);
		}
	}

	@Override
	public int insert(String dataSourceName, String tableName, String[] cols, Sql querySql) {
		// Inserts the rows produced by querySql into the given columns and returns the
		// affected-row count; no generated keys are read.
		Sql sql = Sql.build(dataSourceName, tableName).insert(cols, querySql);
		try {
			return DbKit.RUNNER.executeCommon(DbSessionContext.getConnection(dataSourceName), sql.getStatement(), sql.getArgs());
		} catch (SQLException e) {
			throw new SqlException("插入数据时发生异常", e);
		}
	}

	@Override
	public Long insert(String dataSourceName, String tableName, String[] cols, Serializable[] values) {
		Sql sql = Sql.build(dataSourceName, tableName).insert(cols, values);
		try {
			// IdHandler turns the generated key into the Long that is returned.
			return DbKit.RUNNER.insert(DbSessionContext.getConnection(dataSourceName), sql.getStatement(), new IdHandler(), sql.getArgs());
		} catch (SQLException e) {
			throw new SqlException("插入数据时发生异常", e);
		}
	}

	@Override
	public Long insertIfNotExist(String dataSourceName, String tableName, Serializable[] insertColAndValues, Serializable[] checkColAndValues) {
		Sql checkSql = Sql.build(dataSourceName, tableName);
		if (checkColAndValues != null) {
			// Expects an even-length array with names at even indexes and values at the next odd
			// index. A null value becomes an IS NULL condition, because an equality with null
			// would never match.
			for (int i = 0; i < checkColAndValues.length; i += 2) {
				Serializable value = checkColAndValues[i + 1];
				if (value == null) {
					checkSql.isNull((String) checkColAndValues[i]);
				} else {
					checkSql.eq(checkColAndValues[i], value);
				}
			}
		}
		// Builds the SELECT on "dual" so the constant values can be selected without reading a
		// real table.
		Sql insertSql = Sql.build(dataSourceName, "dual");
		// Splits the flat pairs: [name,"a",age,3] gives cols [name,age] and values ["a",3]; an odd
		// trailing entry would index past the end.
		String[] cols = new String[insertColAndValues.length / 2];
		Serializable[] values = new Serializable[insertColAndValues.length / 2];
		for (int i = 0; i < insertColAndValues.length; i += 2) {
			cols[i / 2] = (String) insertColAndValues[i];
			values[i / 2] = insertColAndValues[i + 1];
		}
		// Selects the values from dual, guarded by NOT EXISTS on checkSql. The insert-select then
		// lets MySQL do the check and the insert in a single statement.
		insertSql.select(values).notExists(checkSql);
		// Returns the generated key, or null when a matching row already exists.
		Sql sql = Sql.build(dataSourceName, tableName).insert(cols, insertSql);
		try {
			return DbKit.RUNNER.insert(DbSessionContext.getConnection(dataSourceName), sql.getStatement(), new IdHandler(), sql.getArgs());
		} catch (SQLException e) {
			throw new SqlException("插入数据时发生异常", e);
		}
	}

	@Override
	public List<? extends BaseDomain> insertBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances, int batchCount) {
		// A null or empty list is returned as is, without running any statement.
		if (instances == null || instances.isEmpty()) {
			return instances;
		}
		// The first element's class supplies the definition for every instance, so the first
		// element must not be null and all instances are treated as that class.
		DomainDefinition definition = DomainContext.getDomainDefinition(instances.get(0).getClass());
		Field idField = null;
		ColumnDefinition column = definition.getColumn(definition.getAutoIncrementColumn());
		if (column != null) {
			idField = column.getField();
		}
		// prevSql holds the statement text of the current group; null means the group is empty,
		// either at the start or just after a batchCount flush.
		String prevSql = null;
		String tempSql = null;
		List<Object[]> args = new ArrayList<>(32);
		List<BaseDomain> tempInstances = new ArrayList<>(32);
		// 连续生成相同语句的实例归为一批执行，语句变化或达到batchCount时提交当前批次
		for (BaseDomain instance : instances) {
			// Null elements are skipped and take no part in grouping.
			if (instance == null) {
				continue;
			}
			Sql temp = Sql.build(dataSourceName, tableName).insert(instance);
			tempSql = temp.getStatement();
			if (prevSql == null) {
				prevSql = tempSql;
			}
			// With batchCount 2 and A, B, C sharing a statement: A opens a group, B brings the
			// size to 2 and flushes [A,B], and C opens a new group that the final flush sends. If
			// B's statement differed, B would flush [A] and start its own group.
			if (tempSql.equals(prevSql)) {
				args.add(temp.getArgs());
				tempInstances.add(instance);
				// The check is exact equality, so a batchCount of 0 or less never triggers, and
				// groups flush only when the statement changes or at the end.
				if (args.size() == batchCount) {
					insertBatch(DbSessionContext.getConnection(dataSourceName), prevSql, args.toArray(new Serializable[0][0]), new IdsColumnHandler(idField, tempInstances));
					args.clear();
					tempInstances.clear();
					prevSql = null;
				}
			} else {
				insertBatch(DbSessionContext.getConnection(dataSourceName), prevSql, args.toArray(new Serializable[0][0]), new IdsColumnHandler(idField, tempInstances));
				args.clear();
				tempInstances.clear();
				prevSql = tempSql;
				args.add(temp.getArgs());
				tempInstances.add(instance);
			}
		}
		// Sends the last group, which was never flushed inside the loop.
		if (!args.isEmpty()) {
			insertBatch(DbSessionContext.getConnection(dataSourceName), prevSql, args.toArray(new Serializable[0][0]), new IdsColumnHandler(idField, tempInstances));
		}
		return instances;
	}

	/**
	 * Runs one prepared statement for every argument row; the handler receives the generated keys
	 * for the group's instances.
	 */
	private static void insertBatch(Connection connection, String sql, Serializable[][] values, IdsColumnHandler handler) {
		try {
			DbKit.RUNNER.insertBatch(connection, sql, handler, values);
		} catch (SQLException e) {
			throw new SqlException("批量插入数据时发生异常", e);
		}
	}

	@Override
	public <T> T getOne(String dataSourceName, String statement, Serializable[] args, Class<T> resultClass) {
		// Wraps the caller's statement as a derived table aliased "this" and asks for the first
		// page. BeanHandler maps the first row to resultClass and returns null when there are no
		// rows.
		Sql sql = Sql.build(dataSourceName).from("this", "(" + statement + ")").page(1);
		try {
			return DbKit.RUNNER.query(DbSessionContext.getConnection(dataSourceName), sql.getStatement(), new BeanHandler<>(resultClass, BaseRowProcessor.INSTANCE), args);
		} catch (Exception e) {
			// Runtime exceptions are rethrown unchanged; only checked exceptions are wrapped in
			// SqlException.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new SqlException("数据库查询发生异常", e);
		}
	}

	@Override
	public <T> List<T> getList(String dataSourceName, String statement, Serializable[] args, Class<T> resultClass) {
		try {
			// BeanListHandler maps every row through BaseRowProcessor and gives an empty list when
			// there are no rows.
			return DbKit.RUNNER.query(DbSessionContext.getConnection(dataSourceName), statement, new BeanListHandler<>(resultClass, BaseRowProcessor.INSTANCE), args);
		} catch (Exception e) {
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new SqlException("数据库查询发生异常", e);
		}
	}

	@Override
	public <T> T getColumn(String dataSourceName, String statement, Serializable[] args, Class<T> columnClass) {
		try {
			// Catches Throwable, so errors as well as exceptions come out wrapped in SqlException.
			return DbKit.RUNNER.query(DbSessionContext.getConnection(dataSourceName), statement, new ColumnHandler<>(columnClass), args);
		} catch (Throwable e) {
			throw new SqlException("数据库查询发生异常", e);
		}
	}

	@Override
	public <T> T getColumn(String dataSourceName, String statement, Serializable[] args, JavaType columnType) {
		try {
			// Same as the Class overload, but ColumnHandler is built with the Jackson JavaType as
			// its target.
			return DbKit.RUNNER.query(DbSessionContext.getConnection(dataSourceName), statement, new ColumnHandler<>(columnType), args);
		} catch (Throwable e) {
			throw new SqlException("数据库查询发生异常", e);
		}
	}

	@Override
	public int getCount(Sql sql) {
		// The count statement is built from the given Sql with its select set to count(*), and the
		// single value is mapped to int.
		Sql countSql = Sql.build(sql);
		countSql.select("count(*)");
		try {
			return DbKit.RUNNER.query(DbSessionContext.getConnection(countSql.getDataSourceName()), countSql.getStatement(), new ColumnHandler<>(int.class), countSql.getArgs());
		} catch (Throwable e) {
			throw new SqlException("数据库查询发生异常", e);
		}
	}

	@Override
	public <T> T getSum(String columnName, Sql sql, Class<T> resultClass) {
		// Sets the select on the caller's own Sql object, so after the call that object selects
		// sum(columnName).
		sql.select("sum(" + columnName + ")");
		return this.getColumn(sql.getDataSourceName(), sql.getStatement(), sql.getArgs(), resultClass);
	}

	@Override
	public int update(String dataSourceName, String statement, Serializable[] args) {
		// Converts each argument in place with Sql.processArgValue, so the caller's array holds
		// the converted values afterward.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				args[i] = Sql.processArgValue(args[i]);
			}
		}
		try {
			return DbKit.RUNNER.update(DbSessionContext.getConnection(dataSourceName), statement, args);
		} catch (Throwable e) {
			throw new SqlException("数据库执行更新发生异常", e);
		}
	}

	@Override
	public int updateOne(String dataSourceName, String tableName, BaseDomain instance) {
		if (instance == null) {
			return 0;
		}
		DomainDefinition definition = DomainContext.getDomainDefinition(instance.getClass());
		// Every primary key field must be present and non-null before the statement is built.
		// Without this, the WHERE clause could lack a key or compare against null.
		Field[] keys = definition.getPrimaryKeyFields();
		if (keys == null || keys.length == 0) {
			throw new SqlException("Domain类【" + instance.getClass() + "】未指定主键，无法生成update语句");
		}
		try {
			for (Field key : keys) {
				if (key.get(instance) == null) {
					throw new SqlException("该实例的主键字段值为null， 无法生成update语句");
				}
			}
		} catch (Exception e) {
			// A SqlException thrown inside the try passes through with its own message; a
			// reflection failure such as IllegalAccessException is wrapped.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new SqlException("该实例的主键字段值获取失败， 无法生成update语句", e);
		}
		Sql sql = Sql.build(dataSourceName, tableName).update();
		List<ColumnDefinition> columns = definition.getNormalColumnList();
		int i = 0;
		Object v = null;
		String[] nullColumns = instance.getNullColumns();
		try {
			// A key column becomes a WHERE condition, a column listed in nullColumns becomes SET
			// col=NULL, and any other non-null field becomes SET col=value; null fields are left
			// out. For example, id=5, name="x" and age=null (not listed) give SET name=? WHERE
			// id=?.
			for (ColumnDefinition column : columns) {
				if (column.getIsPrimaryKey()) {
					sql.where(column.getName() + "=?", (Serializable) column.getField().get(instance));
					continue;
				}
				if (ArrayUtil.contains(nullColumns, column.getName())) {
					sql.set(column.getName(), null);
					continue;
				}
				if ((v = column.getField().get(instance)) != null) {
					sql.set(column.getName(), (Serializable) v);
				}
			}
			// Returns the affected-row count reported by the update.
			return DbKit.RUNNER.update(DbSessionContext.getConnection(dataSourceName), sql.getStatement(), sql.getArgs());
		} catch (Exception e) {
			throw new SqlException("更新数据时发生异常", e);
		}
	}

	@Override
	public int updateBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances, int batchCount) {
		int count = 0;
		// A null or empty list updates nothing, as in the other batch methods. A null first
		// element throws NullPointerException.
		if (instances == null || instances.isEmpty()) {
			return count;
		}
		// The first instance's class supplies the keys and columns for every instance.
		Class<? extends BaseDomain> clazz = instances.get(0).getClass();
		DomainDefinition definition = DomainContext.getDomainDefinition(clazz);
		Field[] keys = definition.getPrimaryKeyFields();
		if (keys == null || keys.length == 0) {
			throw new SqlException("Domain类【" + clazz + "】未指定主键，无法生成update语句");
		}
		try {
			// Every key of every instance is checked before any batch runs, so a null key fails
			// before anything is written.
			for (BaseDomain instance : instances) {
				for (Field key : keys) {
					if (key.get(instance) == null) {
						throw new SqlException("有实例的主键值为null，无法生成update语句");
					}
				}
			}
			String prevSql = null;
			String tempSql = null;
			List<Object[]> args = new ArrayList<>(32);
			List<ColumnDefinition> columns = definition.getNormalColumnList();
			Object v = null;
			for (BaseDomain instance : instances) {
				if (instance == null) {
					continue;
				}
				// count is the number of non-null instances sent; the per-row counts returned by
				// batch are not read.
				count++;
				String[] nullColumns = instance.getNullColumns();
				Sql temp = Sql.build(dataSourceName, tableName).update();
				for (ColumnDefinition column : columns) {
					if (column.getIsPrimaryKey()) {
						temp.where(column.getName() + "=?", (Serializable) column.getField().get(instance));
						continue;
					}
					if (ArrayUtil.contains(nullColumns, column.getName())) {
						temp.set(column.getName(), null);
						continue;
					}
					if ((v = column.getField().get(instance)) != null) {
						temp.set(column.getName(), (Serializable) v);
					}
				}
				// Instances that set different columns produce different statement text, so they
				// fall into separate groups, as in insertBatch.
				tempSql = temp.getStatement();
				if (prevSql == null) {
					prevSql = tempSql;
				}
				if (tempSql.equals(prevSql)) {
					args.add(temp.getArgs());
					if (args.size() == batchCount) {
						DbKit.RUNNER.batch(DbSessionContext.getConnection(dataSourceName), prevSql, args.toArray(new Object[0][0]));
						args.clear();
						prevSql = null;
					}
				} else {
					DbKit.RUNNER.batch(DbSessionContext.getConnection(dataSourceName), prevSql, args.toArray(new Object[0][0]));
					args.clear();
					prevSql = tempSql;
					args.add(temp.getArgs());
				}
			}
			// 最后一组
			if (!args.isEmpty()) {
				DbKit.RUNNER.batch(DbSessionContext.getConnection(dataSourceName), prevSql, args.toArray(new Object[0][0]));
			}
			return count;
		} catch (Exception e) {
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			// Checked exceptions, including reflection failures, are wrapped in a plain
			// RuntimeException rather than SqlException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public BaseDomain saveOne(String dataSourceName, String tableName, BaseDomain instance) {
		if (instance == null) {
			return null;
		}
		DomainDefinition definition = DomainContext.getDomainDefinition(instance.getClass());
		Field[] keys = definition.getPrimaryKeyFields();
		// Without primary keys there is nothing to match on, so the instance is inserted, and
		// insertOne writes any generated key into it.
		if (keys == null || keys.length == 0) {
			this.insertOne(dataSourceName, tableName, instance);
			return instance;
		}
		// The save statement runs through RUNNER.insert so that a generated key, if any, is
		// written into the instance, which is then returned.
		Sql sql = Sql.build(dataSourceName, tableName).save(instance);
		Field idField = null;
		ColumnDefinition column = definition.getColumn(definition.getAutoIncrementColumn());
		if (column != null) {
			idField = column.getField();
		}
		try {
			String statement = sql.getStatement();
			Object[] args = sql.getArgs();
			DbKit.RUNNER.insert(DbSessionContext.getConnection(dataSourceName), statement, new IdColumnHandler(idField, instance), args);
			return instance;
		} catch (Exception e) {
			throw new SqlException("插入数据时发生异常", e);
		}
	}

	@Override
	public List<? extends BaseDomain> saveBatch(String dataSourceName, String tableName, List<? extends BaseDomain> instances, int batchCount) {
		if (instances == null || instances.isEmpty()) {
			return instances;
		}
		DomainDefinition definition = DomainContext.getDomainDefinition(instances.get(0).getClass());
		Field[] keys = definition.getPrimaryKeyFields();
		if (keys == null || keys.length == 0) {
			// A domain without primary keys falls back to a plain batch insert.
			return this.insertBatch(dataSourceName, tableName, instances, batchCount);
		}
		Field idField = null;
		ColumnDefinition column = definition.getColumn(definition.getAutoIncrementColumn());
		if (column != null) {
			idField = column.getField();
		}
		String prevSql = null;
		String tempSql = null;
		List<Object[]> args = new ArrayList<>(32);
		List<BaseDomain> tempInstances = new ArrayList<>(32);
		for (BaseDomain instance : instances) {
			if (instance == null) {
				continue;
			}
			// Groups and flushes exactly as insertBatch does, but on the statement text produced
			// by save.
			Sql temp = Sql.build(dataSourceName, tableName).save(instance);
			tempSql = temp.getStatement();
			if (prevSql == null) {
				prevSql = tempSql;
			}
			if (tempSql.equals(prevSql)) {
				args.add(temp.getArgs());
				tempInstances.add(instance);
				if (args.size() == batchCount) {
					insertBatch(DbSessionContext.getConnection(dataSourceName), prevSql, args.toArray(new Serializable[0][0]), new IdsColumnHandler(idField, tempInstances));
					args.clear();
					tempInstances.clear();
					prevSql = null;
				}
			} else {
				insertBatch(DbSessionContext.getConnection(dataSourceName), prevSql, args.toArray(new Serializable[0][0]), new IdsColumnHandler(idField, tempInstances));
				args.clear();
				tempInstances.clear();
				prevSql = tempSql;
				args.add(temp.getArgs());
				tempInstances.add(instance);
			}
		}
		if (!args.isEmpty()) {
			insertBatch(DbSessionContext.getConnection(dataSourceName), prevSql, args.toArray(new Serializable[0][0]), new IdsColumnHandler(idField, tempInstances));
		}
		return instances;
	}

	@Override
	public int del(Sql sql) {
		// Turns the caller's Sql into a delete and runs it, so the caller's object changes.
		sql.delete();
		return this.execute(sql);
	}

	@Override
	public int delOne(String dataSourceName, String tableName, BaseDomain instance) {
		if (instance == null) {
			return 0;
		}
		DomainDefinition definition = DomainContext.getDomainDefinition(instance.getClass());
		ColumnDefinition[] keys = definition.getPrimaryKeyColDefinitions();
		if (keys == null || keys.length == 0) {
			throw new SqlException("Domain类【" + instance.getClass() + "】未指定主键，无法生成delete语句");
		}
		Sql sql = Sql.build(dataSourceName, tableName);
		try {
			// Each key adds an equality condition; a null key value throws before any delete runs,
			// so the statement always matches on every key.
			for (ColumnDefinition key : keys) {
				Serializable value = (Serializable) key.getField().get(instance);
				if (value == null) {
					throw new SqlException("该实例的主键字段值为null， 无法生成delete语句");
				}
				sql.eq(key.getName(), value);
			}
		} catch (Exception e) {
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new SqlException("该实例的主键字段值获取失败， 无法生成delete语句", e);
		}
		return this.del(sql);
	}

}
