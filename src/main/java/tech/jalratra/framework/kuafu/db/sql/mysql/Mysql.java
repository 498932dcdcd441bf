/*
 * Builds MySQL statement text and its bound values for the framework's Sql builder. Each builder
 * call appends to or replaces one text fragment per clause (a Part) in partStatement, and records
 * that clause's bound values in partArgs in the same order as the clause's "?" marks. The
 * get...Statement methods join the fragments in a fixed clause order, and getArgs concatenates the
 * value lists of the clauses used by the statement type in that same order, so marks and values
 * line up. The FROM fragment doubles as the table name for insert, save, update, delete and DDL
 * statements, and domainClass, set by the from overloads, feeds selectWithout and the DDL
 * builders.
 */
package tech.jalratra.framework.kuafu.db.sql.mysql;

import cn.hutool.core.util.ArrayUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tech.jalratra.framework.kuafu.bean.annotation.ClassInitialize;
import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.datasource.DbType;
import tech.jalratra.framework.kuafu.db.session.DbSessionContext;
import tech.jalratra.framework.kuafu.db.sql.Exp;
import tech.jalratra.framework.kuafu.db.sql.Part;
import tech.jalratra.framework.kuafu.db.sql.Sql;
import tech.jalratra.framework.kuafu.db.sql.SqlException;
import tech.jalratra.framework.kuafu.db.sql.SqlType;
import tech.jalratra.framework.kuafu.domain.ColumnDefinition;
import tech.jalratra.framework.kuafu.domain.DomainContext;
import tech.jalratra.framework.kuafu.domain.DomainDefinition;
import tech.jalratra.framework.kuafu.domain.KeyDefinition;
import tech.jalratra.framework.kuafu.domain.annotation.ColumnType;
import tech.jalratra.framework.kuafu.domain.annotation.DomainType;
import tech.jalratra.framework.kuafu.domain.annotation.GenerateFrom;
import tech.jalratra.framework.kuafu.kits.StringKit;
import tech.jalratra.framework.kuafu.kits.XSSKit;

/**
 * Mysql的Sql语句解析类
 */
@ClassInitialize
public class Mysql extends Sql {

    /**
     * Text of each clause, keyed by Part and created lazily on first use. Builders keep references
     * to these StringBuilders and edit them in place, so a clause is emptied rather than removed
     * from the map.
     */
    private Map<Part, StringBuilder> partStatement;
    /**
     * Bound values of each clause, in the order their "?" marks appear in that clause's text;
     * getArgs concatenates these lists per statement type.
     */
    private Map<Part, List<Serializable>> partArgs;

    static {
        // Registers this class as the Sql implementation for DbType.MYSQL when the class is
        // initialised.
        Sql.registerSql(DbType.MYSQL, Mysql.class);
    }

    /**
     * Replaces any earlier FOR_UPDATE fragment; getSelectStatement writes it after every other
     * clause, union included, and the other statement builders ignore it.
     */
    @Override
    public Sql forUpdate() {
        setPartStatement(Part.FOR_UPDATE, new StringBuilder("for update"));
        return this;
    }

    /**
     * Same as from(aliasName, domainClass) with no alias, so the FROM text is just the table name
     * derived from the class.
     */
    @Override
    public Sql from(Class domainClass) {
        return from("", domainClass);
    }

    /**
     * Records the domain class for selectWithout and the DDL builders, then writes the table name
     * DbKit derives from it as the FROM text.
     */
    @Override
    public Sql from(String aliasName, Class domainClass) {
        this.domainClass = domainClass;
        return from(aliasName, DbKit.tableName(domainClass));
    }

    /**
     * The extra args go to DbKit.tableName together with the class to derive the table name; no
     * alias is written.
     */
    @Override
    public Sql from(Class domainClass, Serializable... args) {
        this.domainClass = domainClass;
        return from(DbKit.tableName(domainClass, args));
    }

    @Override
    public Sql from(String aliasName, Class domainClass, Serializable... args) {
        this.domainClass = domainClass;
        return from(aliasName, DbKit.tableName(domainClass, args));
    }

    @Override
    public Sql from(String tableName) {
        return fromMultiTable(tableName, "");
    }

    @Override
    public Sql from(String aliasName, String tableName) {
        return fromMultiTable(tableName, aliasName);
    }

    @Override
    public Sql from(String aliasName, Sql table) {
        return fromMultiTable(table, aliasName);
    }

    /**
     * Takes pairs of (table, alias) and replaces the whole FROM clause, joins included, with them
     * joined by commas. A table is either text or a sub-query Sql, which is wrapped in parentheses
     * with its values added to the FROM values. For example ("user", "u", subSql, "d") gives "user
     * u,(<subSql text>) d". An odd number of arguments or another table type throws SqlException.
     */
    @Override
    public Sql fromMultiTable(Serializable... args) {
        if (args.length % 2 != 0) {
            throw new SqlException("from方法传入的参数数量不正确，请检查");
        }
        // The builder is fetched before clearing because clearPart only empties it in place; the
        // same object is then refilled, and earlier FROM values, such as those of a joined
        // sub-query, are dropped.
        StringBuilder stm = getPartStatement(Part.FROM, "");
        clearPart(Part.FROM);
        for (int i = 0; i < args.length; i += 2) {
            if (i != 0) {
                stm.append(",");
            }
            if (args[i] instanceof CharSequence) {
                stm.append(args[i]);
            } else if (args[i] instanceof Sql) {
                Sql sql = (Sql) args[i];
                stm.append("(").append(sql.getStatement()).append(")");
                addPartArgs(Part.FROM, sql.getArgs(), false);
            } else {
                throw new SqlException("from 方法不支持 " + args[i].getClass() + "类型");
            }
            // An empty alias writes no trailing space, so from("user") gives just "user".
            if (args[i + 1] != "") {
                stm.append(" ").append(args[i + 1]);
            }
        }
        return this;
    }

    /**
     * Appends one condition to the WHERE text and its values to the WHERE values. Conditions after
     * the first are joined by the pending link from the base class. With link "and", where("a=?",
     * 1) then where("b=?", 2) gives "a=? and b=?" with values [1, 2].
     */
    @Override
    public Sql where(CharSequence condition, Serializable... args) {
        StringBuilder stm = getPartStatement(Part.WHERE, "");
        // The first condition, or the first one written straight after "(" by bracketLeft, has
        // nothing before it to join to, so no link is written.
        if (stm.length() > 0) {
            String link = getLink();
            if (link != null && link.length() > 0) {
                stm.append(" ").append(link).append(" ");
            }
        }
        stm.append(condition);
        addPartArgs(Part.WHERE, args, false);
        return this;
    }

    /**
     * Opens a group. After an earlier condition the pending link is written before "(", as where
     * does; then the link is cleared so that no connector is written straight after "(".
     */
    @Override
    public Sql bracketLeft() {
        StringBuilder stm = getPartStatement(Part.WHERE, "");
        String link = getLink();
        if (stm.length() > 0 && link != null && link.length() > 0) {
            stm.append(" ").append(link).append(" ");
        }
        stm.append("(");
        setLink("");
        return this;
    }

    /**
     * Closes a group and sets the link to "and", so the next condition is joined with "and" in
     * place of any link that was pending before the group.
     */
    @Override
    public Sql bracketRight() {
        StringBuilder stm = getPartStatement(Part.WHERE, "");
        stm.append(")");
        setLink("and");
        return this;
    }

    /**
     * Every comparison builds a format pattern with one %s per value and lets processCondition
     * decide what replaces it. For example eq("age", 18) gives "age=?" with value 18, and
     * eq("age", null) writes the literal "age=null" with no value.
     */
    @Override
    public Sql eq(String column, Serializable value) {
        processCondition(column + "=%s", value);
        return this;
    }

    @Override
    public Sql ueq(String column, Serializable value) {
        processCondition(column + "!=%s", value);
        return this;
    }

    @Override
    public Sql gt(String column, Serializable value) {
        processCondition(column + ">%s", value);
        return this;
    }

    @Override
    public Sql gte(String column, Serializable value) {
        processCondition(column + ">=%s", value);
        return this;
    }

    @Override
    public Sql lt(String column, Serializable value) {
        processCondition(column + "<%s", value);
        return this;
    }

    @Override
    public Sql lte(String column, Serializable value) {
        processCondition(column + "<=%s", value);
        return this;
    }

    @Override
    public Sql isNull(String column) {
        where(column + " is null");
        return this;
    }

    @Override
    public Sql isNotNull(String column) {
        where(column + " is not null");
        return this;
    }

    /**
     * between("age", 18, 30) gives "age between ? and ?" with values [18, 30]; a null bound is
     * written as the literal null.
     */
    @Override
    public Sql between(String column, Serializable startValue, Serializable endValue) {
        processCondition(column + " between %s and %s", startValue, endValue);
        return this;
    }

    /**
     * Puts "not" into the column text, so notBetween("age", 18, 30) gives "age not between ? and
     * ?".
     */
    @Override
    public Sql notBetween(String column, Serializable startValue, Serializable endValue) {
        return between(column + " not", startValue, endValue);
    }

    /**
     * The value is bound with % on both sides, so like("name", "ab") gives "name like ?" with
     * value "%ab%", a match anywhere in the column.
     */
    @Override
    public Sql like(String column, Serializable value) {
        where(column + " like ?", "%" + value + "%");
        return this;
    }

    /**
     * A trailing % only, so "ab" binds "ab%" and matches values that start with "ab".
     */
    @Override
    public Sql likeLeft(String column, Serializable value) {
        where(column + " like ?", value + "%");
        return this;
    }

    /**
     * A leading % only, so "ab" binds "%ab" and matches values that end with "ab".
     */
    @Override
    public Sql likeRight(String column, Serializable value) {
        where(column + " like ?", "%" + value);
        return this;
    }

    @Override
    public Sql notLike(String column, Serializable value) {
        where(column + " not like ?", "%" + value + "%");
        return this;
    }

    /**
     * Writes one "?" per value and binds the values in order, so in("id", 1, 2, 3) gives "id in
     * (?,?,?)" with values [1, 2, 3]. An empty or null array gives "id in ()" with no values.
     */
    @Override
    public Sql in(String column, Serializable... values) {
        StringBuilder stm = new StringBuilder(column);
        stm.append(" in (");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i != 0) {
                    stm.append(",");
                }
                stm.append("?");
            }
        }
        stm.append(")");
        where(stm, values);
        return this;
    }

    /**
     * The sub-query text is placed inside the parentheses and its values become WHERE values at
     * the point where it is written.
     */
    @Override
    public Sql in(String column, Sql sql) {
        where(column + " in (" + sql.getStatement() + ")", sql.getArgs());
        return this;
    }

    /**
     * The text is placed inside the parentheses as given and binds no values.
     */
    @Override
    public Sql in(String column, String sql) {
        where(column + " in (" + sql + ")");
        return this;
    }

    /**
     * Each notIn overload adds "not" to the column text and reuses the matching in overload,
     * giving "id not in (...)".
     */
    @Override
    public Sql notIn(String column, Serializable... values) {
        return in(column + " not", values);
    }

    @Override
    public Sql notIn(String column, Sql sql) {
        return in(column + " not", sql);
    }

    @Override
    public Sql notIn(String column, String sql) {
        return in(column + " not", sql);
    }

    /**
     * The sub-query's values are added to the WHERE values where its text is written; the
     * condition text starts with a space.
     */
    @Override
    public Sql exists(Sql sql) {
        where(" exists (" + sql.getStatement() + ")", sql.getArgs());
        return this;
    }

    @Override
    public Sql notExists(Sql sql) {
        where(" not exists (" + sql.getStatement() + ")", sql.getArgs());
        return this;
    }

    /**
     * Replaces any earlier GROUP text rather than adding to it.
     */
    @Override
    public Sql group(String groupColumns) {
        StringBuilder stm = getPartStatement(Part.GROUP, "");
        clearPart(Part.GROUP);
        stm.append(groupColumns);
        return this;
    }

    /**
     * Replaces any earlier HAVING text. It binds no values, and getArgs does not gather HAVING
     * values for any statement type.
     */
    @Override
    public Sql having(String having) {
        StringBuilder stm = getPartStatement(Part.HAVING, "");
        clearPart(Part.HAVING);
        stm.append(having);
        return this;
    }

    /**
     * Takes pairs of (column, direction) and replaces any earlier ORDER text, so order("a", "asc",
     * "b", "desc") gives "a asc,b desc". A null array leaves the ORDER clause unchanged.
     */
    @Override
    public Sql order(String... orders) {
        if (orders == null) {
            return this;
        }
        // An odd count would leave a column without a direction, so it throws SqlException before
        // anything is changed.
        if (orders.length % 2 != 0) {
            throw new SqlException("order方法必须按照: 列名、顺序、列名、顺序...的结构传入参数");
        }
        StringBuilder stm = getPartStatement(Part.ORDER, "");
        clearPart(Part.ORDER);
        for (int i = 0; i < orders.length; i += 2) {
            if (i != 0) {
                stm.append(",");
            }
            stm.append(orders[i]).append(" ").append(orders[i + 1]);
        }
        return this;
    }

    /**
     * orderDesc and orderAsc go through order, so each call replaces the previous ordering; two
     * sort keys need a single order(...) call.
     */
    @Override
    public Sql orderDesc(String column) {
        return order(column, "desc");
    }

    @Override
    public Sql orderAsc(String column) {
        return order(column, "asc");
    }

    /**
     * Writes MySQL's "offset,count" form from a page number that starts at 1: page(3, 20) gives
     * offset (3 - 1) * 20 = 40, so the clause reads "limit 40,20".
     */
    @Override
    public Sql page(int page, int pageSize) {
        StringBuilder stm = getPartStatement(Part.PAGE, "");
        clearPart(Part.PAGE);
        stm.append((page - 1) * pageSize).append(",").append(pageSize);
        return this;
    }

    /**
     * Count only, so page(20) gives "limit 20", the first 20 rows.
     */
    @Override
    public Sql page(int pageSize) {
        StringBuilder stm = getPartStatement(Part.PAGE, "");
        clearPart(Part.PAGE);
        stm.append(pageSize);
        return this;
    }

    /**
     * Appends to the existing FROM text, so it must come after from(); a later from() call empties
     * FROM and drops the join.
     */
    @Override
    public Sql leftJoin(String joinTable, String aliasName, String on) {
        StringBuilder stm = getPartStatement(Part.FROM, "");
        stm.append(" left join ").append(joinTable).append(" ").append(aliasName).append(" on ").append(on);
        partStatement.put(Part.FROM, stm);
        return this;
    }

    /**
     * The sub-query's values are added to the FROM values, which getArgs places after SELECT
     * values and before WHERE values, matching the join's position in the text.
     */
    @Override
    public Sql leftJoin(Sql joinTable, String aliasName, String on) {
        StringBuilder stm = getPartStatement(Part.FROM, "");
        stm.append(" left join (").append(joinTable.getStatement()).append(") ").append(aliasName).append(" on ").append(on);
        addPartArgs(Part.FROM, joinTable.getArgs(), false);
        return this;
    }

    /**
     * Union parts accumulate in call order; getSelectStatement writes them after limit and before
     * for update, and their values follow the PAGE values in getArgs.
     */
    @Override
    public Sql union(Sql unionTable) {
        StringBuilder stm = getPartStatement(Part.UNION, "");
        stm.append(" union ").append(unionTable.getStatement());
        addPartArgs(Part.UNION, unionTable.getArgs(), false);
        return this;
    }

    @Override
    public Sql union(String unionTable) {
        StringBuilder stm = getPartStatement(Part.UNION, "");
        stm.append(" union ").append(unionTable);
        return this;
    }

    @Override
    public Sql unionAll(Sql unionTable) {
        StringBuilder stm = getPartStatement(Part.UNION, "");
        stm.append(" union all ").append(unionTable.getStatement());
        addPartArgs(Part.UNION, unionTable.getArgs(), false);
        return this;
    }

    @Override
    public Sql unionAll(String unionTable) {
        StringBuilder stm = getPartStatement(Part.UNION, "");
        stm.append(" union all ").append(unionTable);
        return this;
    }

    /**
     * Takes pairs of (column, value) and adds one assignment per pair to the SET clause. Each
     * column must be a String. xss is passed down so that string values bound as "?" go through
     * XSSKit.
     */
    @Override
    public Sql set(boolean xss, Serializable... colAndValues) {
        if (colAndValues.length % 2 != 0) {
            throw new SqlException("参数错误，set传入的数组中必须是column和value成对输入");
        }
        for (int i = 0; i < colAndValues.length; i += 2) {
            set(xss, (String) colAndValues[i], colAndValues[i + 1]);
        }
        return this;
    }

    /**
     * Adds one assignment, comma-separated from earlier ones. A null value writes "col=null", an
     * Exp is written as its text, a Sql becomes "(sub-query)" with its values added, and any other
     * value becomes "col=?" with the value bound to SET.
     */
    private Sql set(boolean xss, String column, Serializable value) {
        StringBuilder stm = getPartStatement(Part.SET, "");
        if (stm.length() > 0) {
            stm.append(",");
        }
        if (value == null) {
            stm.append(column).append("=null");
        } else if (value instanceof Exp) {
            stm.append(column).append("=").append(value.toString());
        } else if (value instanceof Sql) {
            Sql sql = (Sql) value;
            stm.append(column).append("=(").append(sql.getStatement()).append(")");
            addPartArgs(Part.SET, sql.getArgs(), false);
        } else {
            stm.append(column).append("=?");
            addPartArg(Part.SET, value, xss);
        }
        partStatement.put(Part.SET, stm);
        return this;
    }

    /**
     * Replaces any earlier SELECT text and values with the given column list.
     */
    @Override
    public Sql select(CharSequence columns) {
        select();
        StringBuilder stm = getPartStatement(Part.SELECT, "");
        clearPart(Part.SELECT);
        stm.append(columns);
        return this;
    }

    /**
     * Builds a select list of bound values: an Exp is written as its text, while anything else
     * becomes "?" with the value bound to SELECT, so [Exp, 1] gives "<exp text>,?" with value [1].
     */
    @Override
    public Sql select(Serializable[] values) {
        select();
        StringBuilder stm = getPartStatement(Part.SELECT, "");
        clearPart(Part.SELECT);

        for (int i = 0; i < values.length; i++) {
            if (i != 0) {
                stm.append(",");
            }
            if (values[i] instanceof Exp) {
                stm.append(values[i].toString());
            } else {
                stm.append("?");
                addPartArg(Part.SELECT, values[i], false);
            }
        }
        return this;
    }

    @Override
    public Sql selectWithout(CharSequence columns) {
        return selectWithout(columns, domainClass);
    }

    /**
     * Selects every normal column of the domain except those listed, keeping definition order.
     * With domain columns id, name and pwd, selectWithout("pwd") selects "id,name". It needs a
     * domain class, from the argument or an earlier from(), and a list that is not blank.
     */
    @Override
    public Sql selectWithout(CharSequence columns, Class domainClass) {
        if (domainClass == null) {
            throw new SqlException("未指定DomainClass，无法使用unselect");
        }
        String temp = StringKit.cleanBlank(columns.toString());
        if (StringKit.isBlank(temp)) {
            throw new SqlException("unselect columns 不能为空");
        }
        DomainDefinition definition = DomainContext.getDomainDefinition(domainClass);
        List<ColumnDefinition> allColumns = definition.getNormalColumnList();
        StringBuilder selectColumns = new StringBuilder();
        String[] unselectColumns = temp.split(",");
        int selectCount = 0;
        for (ColumnDefinition column : allColumns) {
            // Names are compared exactly, case included, with the comma-separated entries of the
            // cleaned list.
            if (!ArrayUtil.contains(unselectColumns, column.getName())) {
                if (selectCount > 0) {
                    selectColumns.append(",");
                }
                selectColumns.append(column.getName());
                selectCount++;
            }
        }
        select(selectColumns);
        return this;
    }

    /**
     * Builds "create table" from the domain definition of the class given to from(). The FROM text
     * is used as the table name inside backticks, so FROM must hold only the bare table name.
     * Columns come first in definition order, then the keys, then charset and the optional table
     * comment.
     */
    @Override
    public String getCreateTableStatement() {
        if (StringKit.isBlank(getTableName())) {
            throw new SqlException("未设置要创建的表的表名");
        }
        DomainDefinition definition = DomainContext.getDomainDefinition(domainClass);
        if (definition == null) {
            throw new SqlException(domainClass + "未注册为domain类，无法创建表");
        }
        if (definition.getType() != DomainType.TABLE) {
            throw new SqlException(domainClass + "映射的不是表结构，无法构建建表语句");
        }

        List<ColumnDefinition> columns = definition.getNormalColumnList();
        List<KeyDefinition> keys = definition.getKeys();

        StringBuilder statement = new StringBuilder("create table ");
        statement.append("`").append(getTableName()).append("` (");
        int i = 0;
        // 列定义
        for (ColumnDefinition col : columns) {
            if (i++ != 0) {
                statement.append(",");
            }
            // A DECIMAL column gets both length and precision, so length 10 and precision 2 give
            // "decimal(10,2)". Other types get "(length)" only when the length is above 0.
            statement.append("`").append(col.getName()).append("` ").append(col.getType().toString().toLowerCase());
            if (col.getType() == ColumnType.DECIMAL) {
                statement.append("(").append(col.getLength()).append(",").append(col.getPrecision()).append(")");
            } else if (col.getLength() > 0) {
                statement.append("(").append(col.getLength()).append(")");
            }
            if (col.getIsUnsigned()) {
                statement.append(" unsigned");
            }
            if (col.getIsZerofill()) {
                statement.append(" zerofill");
            }
            if (col.getIsNotNull()) {
                statement.append(" not null");
            }
            if (col.getIsPrimaryKey() && col.getGenerateFrom() == GenerateFrom.AUTOINCREMENT) {
                statement.append(" auto_increment");
            }
            String defaultValue = col.getDefaultValue();
            // Key columns never get a default. For other columns the literal default "null" is
            // skipped only on not-null columns, and any other default text is written as given.
            if (!col.getIsPrimaryKey() && (("null".equals(defaultValue) && !col.getIsNotNull()) || !"null".equals(defaultValue))) {
                statement.append(" default ").append(defaultValue);
            }
            if (StringKit.isNotBlank(col.getComment())) {
                statement.append(" comment '").append(col.getComment()).append("'");
            }
        }
        // 索引
        for (KeyDefinition key : keys) {
            // Each key is written as "<type> key `name` (cols)"; the name and its backticks are
            // left out when the name is blank.
            statement.append(",").append(key.getType()).append(" key ");
            if (StringKit.isNotBlank(key.getName())) {
                statement.append("`").append(key.getName()).append("`");
            }
            statement.append(" (").append(StringKit.join(",", key.getColumns())).append(")");
        }
        statement.append(")").append(" charset=" + definition.getCharset());
        if (StringKit.isNotBlank(definition.getComment())) {
            statement.append(" comment='").append(definition.getComment()).append("'");
        }
        return statement.toString();
    }

    /**
     * Builds an "alter table" that adds only the columns and keys missing from the live table. It
     * returns null when nothing is missing. As in the create statement, the FROM text must be the
     * bare table name of the domain class.
     */
    @Override
    public String getAlterTableStatement() {
        if (StringKit.isBlank(getTableName())) {
            throw new SqlException("未设置要表名");
        }
        DomainDefinition definition = DomainContext.getDomainDefinition(domainClass);
        if (definition == null) {
            throw new SqlException(domainClass + "未注册为domain类，无法创建表");
        }
        if (definition.getType() != DomainType.TABLE) {
            throw new SqlException(domainClass + "映射的不是表结构，无法构建改表语句");
        }
        List<ColumnDefinition> columns = definition.getNormalColumnList();
        // 去掉表中已存在的字段
        for (int i = 0; i < columns.size(); i++) {
            // Columns that already exist are dropped; i-- keeps the index on the element that
            // moved into the removed slot.
            if (DbKit.columnExist(getDataSourceName(), getTableName().toString(), columns.get(i).getName())) {
                columns.remove(i--);
            }
        }
        // 获取索引信息，去掉已存在的索引
        List<KeyDefinition> keys = definition.getKeys();
        try {
            Connection connection = DbSessionContext.getConnection(getDataSourceName());
            DatabaseMetaData metaData = connection.getMetaData();
            // Reads the live index metadata from the table's database through the current session
            // connection. The result set is closed once read.
            try (ResultSet result = metaData.getIndexInfo(connection.getCatalog(), null, getTableName().toString(), false, false)) {
                while (result.next()) {
                    String index_name = result.getString("INDEX_NAME");
                    // The primary key index is renamed to "", so it matches a key definition whose
                    // name is empty, and that key is not added again.
                    if (index_name.toLowerCase().equals("primary")) {
                        index_name = "";
                    }
                    for (int i = 0; i < keys.size(); i++) {
                        if (keys.get(i).getName().equalsIgnoreCase(index_name)) {
                            keys.remove(i--);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new SqlException("获取表索引信息时发生异常", e);
        }

        // Null rather than an empty statement, so callers must check for null before running it.
        if (columns.isEmpty() && keys.isEmpty()) {
            return null;
        }

        StringBuilder statement = new StringBuilder("alter table ");
        statement.append("`").append(getTableName()).append("` ");
        // One counter covers both loops, so only the first added item goes without a leading
        // comma, whether it is a column or a key.
        int i = 0;
        // 列定义
        for (ColumnDefinition col : columns) {
            if (i++ != 0) {
                statement.append(",");
            }
            statement.append("add column `").append(col.getName()).append("` ").append(col.getType().toString().toLowerCase());
            if (col.getType() == ColumnType.DECIMAL) {
                statement.append("(").append(col.getLength()).append(",").append(col.getPrecision()).append(")");
            } else if (col.getLength() > 0) {
                statement.append("(").append(col.getLength()).append(")");
            }
            if (col.getIsUnsigned()) {
                statement.append(" unsigned");
            }
            if (col.getIsZerofill()) {
                statement.append(" zerofill");
            }
            if (col.getIsNotNull()) {
                statement.append(" not null");
            }
            if (col.getIsPrimaryKey() && col.getGenerateFrom() == GenerateFrom.AUTOINCREMENT) {
                statement.append(" auto_increment");
            }
            String defaultValue = col.getDefaultValue();
            // Same default rule as the create statement, except that key columns are not excluded
            // here.
            if (("null".equals(defaultValue) && !col.getIsNotNull()) || !"null".equals(defaultValue)) {
                statement.append(" default ").append(defaultValue);
            }
            if (StringKit.isNotBlank(col.getComment())) {
                statement.append(" comment '").append(col.getComment()).append("'");
            }
        }
        // 索引
        for (KeyDefinition key : keys) {
            if (i++ != 0) {
                statement.append(",");
            }
            statement.append("add ").append(key.getType()).append(" key ");
            if (StringKit.isNotBlank(key.getName())) {
                statement.append("`").append(key.getName()).append("`");
            }
            statement.append(" (").append(StringKit.join(",", key.getColumns())).append(")");
        }
        return statement.toString();
    }

    /**
     * Builds a multi-row insert with one "?" per cell. Cols [a, b] with two rows give "insert into
     * `t` (a,b) values (?,?),(?,?)" and four values in row order. The column names are written
     * without backticks. Empty cols or rows throw, and so does any row that is null or has a
     * different length.
     */
    @Override
    public Sql setInsertColAndValues(String[] cols, Serializable[][] values) {
        if (cols.length == 0 || values.length == 0) {
            throw new SqlException("insert语句的col部分和value部分不能为空");
        }
        StringBuilder statement = new StringBuilder("insert into `").append(getTableName()).append("` (");
        for (int i = 0; i < cols.length; i++) {
            String col = cols[i];
            if (i != 0) {
                statement.append(",");
            }
            statement.append(col);
        }
        statement.append(") values ");
        for (int i = 0; i < values.length; i++) {
            // Earlier INSERT values are dropped only once, before the first row, so later rows add
            // to the same list.
            if (i == 0) {
                clearPart(Part.INSERT);
            }
            if (i != 0) {
                statement.append(",");
            }

            statement.append("(");
            Serializable[] value = values[i];
            if (value == null || value.length != cols.length) {
                throw new SqlException("传入的第" + (i + 1) + "个values值数量和列数量不一致，请检查");
            }
            for (int j = 0; j < cols.length; j++) {
                if (j != 0) {
                    statement.append(",");
                }
                statement.append("?");
            }
            statement.append(")");
            addPartArgs(Part.INSERT, value, false);
        }
        setPartStatement(Part.INSERT, statement);
        return this;
    }

    /**
     * Builds "insert into `t` (cols) <select>" from a Sql whose type is QUERY, replacing any
     * earlier INSERT text and values with the query's.
     */
    @Override
    public Sql setInsertColAndValues(String[] cols, Sql querySql) {
        if (cols.length == 0) {
            throw new SqlException("insert语句的col部分不能为空");
        }
        if (querySql == null || querySql.getType() != SqlType.QUERY) {
            throw new SqlException("insert语句的querySql部分必须为一个查询语句");
        }
        StringBuilder statement = new StringBuilder("insert into `").append(getTableName()).append("` (");
        for (int i = 0; i < cols.length; i++) {
            String col = cols[i];
            if (i != 0) {
                statement.append(",");
            }
            statement.append(col);
        }
        statement.append(") ").append(querySql.getStatement());
        clearPart(Part.INSERT);
        setPartStatement(Part.INSERT, statement);
        addPartArgs(Part.INSERT, querySql.getArgs(), false);
        return this;
    }

    /**
     * A domain instance takes precedence and gives a plain insert. Otherwise the text stored by
     * setInsertColAndValues is returned. With neither, it throws SqlException.
     */
    @Override
    public String getInsertStatement() {
        if (this.instance != null) {
            return getSaveStatementByInstance(true);

        } else {
            StringBuilder stmt = getPartStatement(Part.INSERT);
            if (stmt != null) {
                return getInsertStatementByColsAndValues();
            }
        }
        throw new SqlException("未指定实例或者列/值，无法创建插入语句");
    }

    private String getInsertStatementByColsAndValues() {
        return partStatement.get(Part.INSERT).toString();
    }

    /**
     * Builds an insert from the instance; with onlyInsert false it adds ON DUPLICATE KEY UPDATE,
     * making the statement an upsert. SET and INSERT are rebuilt from scratch on every call.
     */
    private String getSaveStatementByInstance(boolean onlyInsert) {
        // 清空set部分的语句和参数
        clearPart(Part.SET);
        // The INSERT arguments of an earlier build are cleared too, so building twice does not
        // double them.
        clearPart(Part.INSERT);

        // Each entry carries a column name, its value, its column definition and whether it is a
        // key. Every entry's value is bound to INSERT under that column's XSS setting.
        List<DbKit.ColAndValue> list = DbKit.analyseDomainColAndValues(instance, true);
        StringBuilder statement = new StringBuilder("insert into `").append(getTableName()).append("` (");

        try {
            int i = 0;
            String[] nullColumns = instance.getNullColumns();
            for (DbKit.ColAndValue item : list) {

                if (i++ != 0) {
                    statement.append(",");
                }
                statement.append("`").append(item.name).append("`");
                addPartArg(Part.INSERT, item.value, item.column.isXss());
                // For the upsert only, key columns are never updated. A column listed in the
                // instance's null columns is set to its value. Any other column with a value is
                // set to values(col), the value this insert would have written, unless that value
                // is the "default" Exp. Columns whose value is null and that are not listed keep
                // their stored value.
                if (!item.isPrimaryKey && !onlyInsert) {
                    if (ArrayUtil.contains(nullColumns, item.name)) {
                        set(item.column.isXss(), item.name, item.value);
                    } else if (item.value != null && !(item.value instanceof Exp && ((Exp) item.value).getValue().equals("default"))) {
                        set(item.column.isXss(), item.name, Exp.new_("values(" + item.name + ")"));
                    }
                }
            }
            if (i == 0) {
                throw new SqlException("插入的实例所有字段都未指定值，插入失败");
            }
            statement.append(") values (");
            // An Exp argument is inlined into VALUES and removed from the argument list, so the
            // remaining arguments match the "?" marks. The i-- keeps the loop on the next element,
            // so a comma goes before every value but the one right after "(".
            List<Serializable> args = getPartArgs(Part.INSERT);
            // For example, INSERT values [5, Exp whose text is now(), "x"] give "values
            // (?,now(),?)" and leave [5, "x"] as the bound values.
            for (i = 0; i < args.size(); i++) {
                if (statement.charAt(statement.length() - 1) != '(') {
                    statement.append(",");
                }
                if (args.get(i) instanceof Exp) {
                    Serializable arg = args.remove(i--);
                    statement.append(arg);
                } else {
                    statement.append("?");
                }
            }
            statement.append(")");
            if (!onlyInsert) {
                // If every column is a key or is skipped, SET is empty and the first column is set
                // to itself, so an existing row is left as it is.
                StringBuilder set = getPartStatement(Part.SET);
                statement.append(" ON DUPLICATE KEY UPDATE ").append(StringKit.isEmpty(set) ? "`" + list.get(0).name + "`=`" + list.get(0).name + "`" : set.toString());
            }
        } catch (Throwable e) {
            throw new SqlException("插入数据时发生异常", e);
        }
        return statement.toString();
    }

    /**
     * Save always means an upsert built from the instance; without an instance it throws.
     */
    @Override
    public String getSaveStatement() {
        if (instance == null) {
            throw new SqlException("未指定实例或者列/值，无法创建插入语句");
        } else {
            return getSaveStatementByInstance(false);
        }
    }

    /**
     * Joins the clauses in MySQL order (select, from, where, group by, having, order by, limit,
     * union, for update). A clause that was never built is skipped, and getArgs gathers values in
     * the same order so the "?" marks line up.
     */
    @Override
    public String getSelectStatement() {
        StringBuilder stm = new StringBuilder("select ");
        // Without a select list the query selects "*".
        CharSequence temp = getPartStatement(Part.SELECT, null);
        stm.append(temp == null ? "*" : temp);

        temp = getPartStatement(Part.FROM, null);
        if (temp != null) {
            stm.append(" from ").append(temp);
        }

        temp = getPartStatement(Part.WHERE, null);
        if (temp != null) {
            stm.append(" where ").append(temp);
        }

        temp = getPartStatement(Part.GROUP, null);
        if (temp != null) {
            stm.append(" group by ").append(temp);
        }

        temp = getPartStatement(Part.HAVING, null);
        if (temp != null) {
            stm.append(" having ").append(temp);
        }

        temp = getPartStatement(Part.ORDER, null);
        if (temp != null) {
            stm.append(" order by ").append(temp);
        }

        temp = getPartStatement(Part.PAGE, null);
        if (temp != null) {
            stm.append(" limit ").append(temp);
        }

        temp = getPartStatement(Part.UNION, null);
        if (temp != null) {
            stm.append(" ").append(temp);
        }
        temp = getPartStatement(Part.FOR_UPDATE, null);
        if (temp != null) {
            stm.append(" ").append(temp);
        }
        return stm.toString();
    }

    /**
     * The FROM text is written unquoted as the table; order by and limit are kept, and without
     * WHERE text the delete has no condition.
     */
    @Override
    public String getDeleteStatement() {
        StringBuilder stm = new StringBuilder("delete from ").append(getTableName());
        CharSequence temp = getPartStatement(Part.WHERE, null);
        if (temp != null) {
            stm.append(" where ").append(temp);
        }
        temp = getPartStatement(Part.ORDER, null);
        if (temp != null) {
            stm.append(" order by ").append(temp);
        }
        temp = getPartStatement(Part.PAGE, null);
        if (temp != null) {
            stm.append(" limit ").append(temp);
        }
        return stm.toString();
    }

    /**
     * Requires at least one set() assignment. The whole FROM text, joins included, is the table
     * reference, and getArgs orders values as SET, FROM, WHERE, ORDER, PAGE.
     */
    @Override
    public String getUpdateStatement() {
        StringBuilder temp = getPartStatement(Part.SET, null);
        if (temp == null) {
            throw new SqlException("未设置更新的字段");
        }
        StringBuilder stm = new StringBuilder("update ").append(getTableName()).append(" set ").append(temp);
        temp = getPartStatement(Part.WHERE, null);
        if (temp != null) {
            stm.append(" where ").append(temp);
        }

        temp = getPartStatement(Part.ORDER, null);
        if (temp != null) {
            stm.append(" order by ").append(temp);
        }

        temp = getPartStatement(Part.PAGE, null);
        if (temp != null) {
            stm.append(" limit ").append(temp);
        }

        return stm.toString();
    }

    /**
     * Returns the live FROM builder rather than a copy, or null when no clause was ever built, so
     * changing the result changes the FROM clause.
     */
    @Override
    public CharSequence getTableName() {
        if (partStatement == null) {
            return null;
        }
        return partStatement.get(Part.FROM);
    }


    //*********************SQL部分的拼接******//

    /**
     * 清空一部分sql语句 和附带的参数值
     */
    private void clearPart(Part part) {
        // Empties the builder in place rather than removing it, so a reference a caller is already
        // holding stays the clause's builder.
        if (partArgs != null) {
            List<Serializable> list = partArgs.get(part);
            if (list != null) {
                list.clear();
            }
        }
        if (partStatement != null) {
            StringBuilder stm = partStatement.get(part);
            if (stm != null) {
                stm.delete(0, stm.length());
            }
        }
    }

    /**
     * Lazily creates the map. When the part is missing it creates a builder from defaultStatement,
     * or with null returns null, which the statement builders read as "clause not used". The
     * result, null included, is stored under the part.
     */
    private StringBuilder getPartStatement(Part part, String defaultStatement) {
        if (partStatement == null) {
            partStatement = new HashMap<>();
        }
        StringBuilder stm = partStatement.get(part);
        if (stm == null && defaultStatement != null) {
            stm = new StringBuilder(defaultStatement);
        }
        partStatement.put(part, stm);
        return stm;
    }

    /**
     * Read-only lookup that creates neither the map nor the part.
     */
    private StringBuilder getPartStatement(Part part) {
        if (partStatement == null) {
            return null;
        }
        return partStatement.get(part);
    }

    /**
     * Replaces the part's builder outright; values already recorded for the part are kept.
     */
    private void setPartStatement(Part part, StringBuilder statement) {
        if (partStatement == null) {
            partStatement = new HashMap<>();
        }
        partStatement.put(part, statement);
    }

    /**
     * Concatenates the values of the clauses used by the current type, in the order those clauses
     * appear in the text. For example a QUERY with a sub-query in FROM and one WHERE value returns
     * [FROM values..., WHERE value]. An unhandled type, or no values at all, gives an empty array.
     */
    @Override
    public Serializable[] getArgs() {
        List<Serializable> args = null;

        switch (type) {
            case QUERY:
                args = getPartArgs(new Part[]{Part.SELECT, Part.FROM, Part.WHERE, Part.GROUP, Part.ORDER, Part.PAGE, Part.UNION, Part.FOR_UPDATE});
                break;
            case INSERT:
                args = getPartArgs(Part.INSERT);
                break;
            case UPDATE:
                args = getPartArgs(new Part[]{Part.SET, Part.FROM, Part.WHERE, Part.ORDER, Part.PAGE});
                break;
            case SAVE:
                args = getPartArgs(Part.INSERT);
                break;
            case DELETE:
                args = getPartArgs(new Part[]{Part.FROM, Part.WHERE, Part.ORDER, Part.PAGE});
                break;
            default:
                break;
        }
        return args == null ? new Serializable[0] : args.toArray(new Serializable[0]);
    }

    /**
     * The value is first normalised by processArgValue; XSSKit then runs only when xss is true and
     * the result is a String, and the value is appended to the part's list.
     */
    private void addPartArg(Part part, Serializable arg, boolean xss) {
        if (partArgs == null) {
            partArgs = new HashMap<>();
        }
        arg = processArgValue(arg);
        if (xss && arg instanceof String) {
            arg = XSSKit.process((String) arg);
        }
        List<Serializable> list = partArgs.computeIfAbsent(part, k -> new LinkedList<>());
        list.add(arg);
    }

    /**
     * A null array adds nothing; otherwise each value is normalised, and XSS-processed when asked,
     * and appended in order.
     */
    private void addPartArgs(Part part, Serializable[] args, boolean xss) {
        if (args == null) {
            return;
        }
        if (partArgs == null) {
            partArgs = new HashMap<>();
        }
        List<Serializable> list = partArgs.computeIfAbsent(part, k -> new LinkedList<>());
        for (int i = 0; i < args.length; i++) {
            Serializable arg = processArgValue(args[i]);
            if (xss && arg instanceof String) {
                arg = XSSKit.process((String) arg);
            }
            list.add(arg);
        }
    }

    private List<Serializable> getPartArgs(Part part) {
        if (partArgs == null) {
            return null;
        }
        return partArgs.get(part);
    }

    /**
     * Missing parts are skipped, so the result is never null but may be empty.
     */
    private List<Serializable> getPartArgs(Part[] parts) {
        List<Serializable> args = new ArrayList<>();
        List<Serializable> temp = null;
        for (Part part : parts) {
            temp = getPartArgs(part);
            if (temp != null) {
                args.addAll(temp);
            }
        }
        return args;
    }

    /**
     * Fills each %s of the pattern: null becomes the literal null, an Exp is written as its text,
     * a Sql becomes "(sub-query)" with its values merged in, and anything else becomes "?" with
     * the value bound. For example "a between %s and %s" with (sub, 5) gives "a between (<sub>)
     * and ?" with values [sub values..., 5].
     */
    private void processCondition(CharSequence condition, Serializable... args) {
        // Only a null array reaches this branch, and it fills one placeholder with the literal
        // null.
        if (args == null) {
            where(String.format(condition.toString(), "null"));
        } else {
            String[] strs = new String[args.length];
            Serializable[] finalArgs = null;
            for (int i = 0; i < args.length; i++) {
                Serializable arg = args[i];
                if (arg == null) {
                    strs[i] = "null";
                } else if (arg instanceof Exp) {
                    strs[i] = arg.toString();
                } else if (arg instanceof Sql) {
                    Sql sql = (Sql) arg;
                    strs[i] = "(" + sql.getStatement() + ")";
                    finalArgs = finalArgs == null ? sql.getArgs() : ArrayUtil.addAll(finalArgs, sql.getArgs());
                } else {
                    strs[i] = "?";
                    // An enum is bound by its toString text rather than as the enum object.
                    if (arg instanceof Enum) {
                        arg = arg.toString();
                    }
                    finalArgs = finalArgs == null ? new Serializable[]{arg} : ArrayUtil.append(finalArgs, arg);
                }
            }
            where(String.format(condition.toString(), strs), finalArgs);
        }
    }
}
