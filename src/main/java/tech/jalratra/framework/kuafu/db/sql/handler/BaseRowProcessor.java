package tech.jalratra.framework.kuafu.db.sql.handler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbutils.RowProcessor;

import tech.jalratra.framework.kuafu.db.DbException;
import tech.jalratra.framework.kuafu.db.sql.SqlException;
import tech.jalratra.framework.kuafu.domain.ColumnDefinition;
import tech.jalratra.framework.kuafu.domain.DomainContext;
import tech.jalratra.framework.kuafu.domain.DomainDefinition;
import tech.jalratra.framework.kuafu.domain.annotation.Column;
import tech.jalratra.framework.kuafu.kits.ClassKit;
import tech.jalratra.framework.kuafu.kits.Kv;

/**
 * 将一行记录转换成bean对象
 *
 */
public class BaseRowProcessor implements RowProcessor {
    /**
     * Shared stateless instance; the only state is the static POJOS cache, which is a
     * ConcurrentHashMap.
     */
    public static final BaseRowProcessor INSTANCE = new BaseRowProcessor();

    /**
     * 领域类能确定，直接使用，非领域类存这里
     */
    private final static Map<Class, Map<String, ColumnDefinition>> POJOS = new ConcurrentHashMap<>();

    /**
     * 反注册某实体对应的数据库列字段定义
     *
     * @param clazz
     */
    public static void unregister(Class clazz) {
        // Drops the cached column map so the next createBean for this class rebuilds it from its
        // current fields.
        POJOS.remove(clazz);
    }

    public Object[] toArray(ResultSet resultSet) throws SQLException {
        // Always returns an empty array and reads nothing from the row.
        return new Object[0];
    }

    public <T> T toBean(ResultSet rs, Class<? extends T> type) throws SQLException {
        return this.createBean(rs, type);
    }

    /**
     * Reads every remaining row and advances the cursor past the last one; with no rows the result
     * is an empty list.
     */
    public <T> List<T> toBeanList(ResultSet rs, Class<? extends T> type) throws SQLException {
        List<T> results = new ArrayList<>();
        if (!rs.next()) {
            return results;
        }
        do {
            results.add(this.createBean(rs, type));
        } while (rs.next());
        return results;
    }

    /**
     * 根据查询结果，创建并填充一个bean类型对象实例
     *
     * @param rs
     * @param type 类型
     * @param <T>  类型
     * @return T的实例
     */
    private <T> T createBean(ResultSet rs, Class<? extends T> type) {
        // Map-like targets skip field mapping and take every column; Kv gets a copy of the
        // LinkedHashMap from toMap.
        if (type == Kv.class) {
            Kv kv = Kv.create();
            kv.putAll(this.toMap(rs));
            return (T) kv;
        }

        if (type == Map.class) {
            return (T) this.toMap(rs);
        }

        // Map and LinkedHashMap both receive the LinkedHashMap from toMap, so column order is
        // kept.
        if (type == LinkedHashMap.class) {
            return (T) this.toMap(rs);
        }

        // A plain HashMap copy loses column order.
        if (type == HashMap.class) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.putAll(this.toMap(rs));
            return (T) map;
        }

        // 返回结果字段定义
        Map<String, ColumnDefinition> columnMap = null;

        // 其他结果，先从领域类缓存获取
        DomainDefinition definition = DomainContext.getDomainDefinition(type);
        if (definition != null) {
            columnMap = definition.getColumnMap();
        } else { // 其他结果的，从非领域类信息获取
            // Built once per non-domain class and cached until unregister; concurrent first calls
            // still store one map per class.
            columnMap = POJOS.computeIfAbsent(type, k -> {
                Map<String, ColumnDefinition> cols = new HashMap<String, ColumnDefinition>();
                List<Field> fields = ClassKit.getFields(type);
                for (Field field : fields) {
                    Column columnAnno = field.getDeclaredAnnotation(Column.class);
                    int modifiers = field.getModifiers();
                    // 排除static final、public成员
                    if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !Modifier.isPublic(modifiers)) {
                        ColumnDefinition column = new ColumnDefinition(field, columnAnno);
                        // Fields whose definitions share a name overwrite each other; the last one
                        // in getFields order is kept.
                        cols.put(column.getName(), column);
                    }
                }
                return cols;
            });
        }

        // 将结果填充到对象中
        T bean = this.newInstance(type);
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            ColumnDefinition column = null;
            // Columns are matched by label, so a SQL alias must equal the column name exactly,
            // case included; labels with no matching field are skipped.
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                String columnLabel = metaData.getColumnLabel(i);
                column = columnMap.get(columnLabel);
                if (column != null) {
                    Object value = ColumnProcessor.process(rs, columnLabel, column.getField().getGenericType());
                    // Set uses plain reflection; any conversion or access failure is wrapped in
                    // SqlException, and the column label is in the message when conversion fails.
                    column.getField().set(bean, value);
                }
            }
            return bean;
        } catch (Exception e) {
            throw new SqlException("构建bean实例发生异常", e);
        }
    }

    /**
     * Factory method that returns a new instance of the given {@code Class}. This is called at the start of the {@code toBean} method when
     * creating result objects. This base implementation uses reflection to invoke the default constructor for the provided class. Subclasses can
     * override this method to provide an alternative instantiation approach.
     *
     * @param <T> The type of object to create
     * @param c   The Class to create an object from.
     * @return A newly created object of the type.
     * @throws SqlException if object creation fails
     */
    protected <T> T newInstance(Class<T> c) {
        try {
            // Needs an accessible no-arg constructor; a checked exception thrown by the
            // constructor itself is not caught here.
            return c.newInstance();
        } catch (InstantiationException e) {
            throw new SqlException("无法创建" + c.getName() + "实例: ", e);
        } catch (IllegalAccessException e) {
            throw new SqlException("无法创建" + c.getName() + "实例: ", e);
        }
    }

    /**
     * 将 ResultSet 结果集转为Map，Map中将含有所有字段信息
     * @param rs
     *            The {@link ResultSet} to handle
     * @return A Map with the column names as the keys and the column contents
     *         as the values
     */
    public Map<String, Object> toMap(ResultSet rs) {
        try {
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            ResultSetMetaData rsmd = rs.getMetaData();
            int cols = rsmd.getColumnCount();
            // 记录
            for (int i = 1; i <= cols; i++) {
                String columnName = rsmd.getColumnLabel(i);
                // Falls back to the column name when a driver returns an empty or null label.
                if (null == columnName || 0 == columnName.length()) {
                    columnName = rsmd.getColumnName(i);
                }
                // Duplicate labels, for example the same name from two joined tables, keep only
                // the last value under the earlier key position.
                result.put(columnName, rs.getObject(i));
            }

            return result;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }
}
