/*
 * Converts one column of the current result row into the declared Java type of a target field.
 * process dispatches on the kind of Type it is given. A plain class goes through a fixed chain of
 * checks: String, primitives, wrappers and enums, java.util.Date, java.sql.Date, Time and arrays,
 * and anything else is parsed from JSON. A parameterized type is resolved to its raw class and
 * argument classes, cached in parameterizedMap, and turned into a Jackson parametric type for JSON
 * parsing. Failures are rethrown as SqlException naming the column.
 */
package tech.jalratra.framework.kuafu.db.sql.handler;

import com.fasterxml.jackson.databind.JavaType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tech.jalratra.framework.kuafu.db.DbException;
import tech.jalratra.framework.kuafu.db.sql.SqlException;
import tech.jalratra.framework.kuafu.kits.ClassKit;
import tech.jalratra.framework.kuafu.kits.DateKit;
import tech.jalratra.framework.kuafu.kits.JSONKit;
import tech.jalratra.framework.kuafu.kits.StringKit;

/**
 * 查询结果的列结果处理器
 *
 */
public class ColumnProcessor {
    /**
     * Scalar classes that are treated as simple values; for array fields, an element type in this
     * set is read by splitting the column text, and any other element type is parsed as a JSON
     * array.
     */
    private static final Set<Class> commonColumnClasses = new HashSet<Class>() {
        {
            add(int.class);
            add(Integer.class);

            add(double.class);
            add(Double.class);

            add(boolean.class);
            add(Boolean.class);

            add(short.class);
            add(Short.class);

            add(char.class);
            add(Character.class);

            add(float.class);
            add(Float.class);

            add(long.class);
            add(Long.class);

            add(byte.class);
            add(Byte.class);

            add(String.class);

            add(Date.class);
            add(java.sql.Date.class);
            add(Time.class);

            add(BigDecimal.class);
            add(BigInteger.class);

        }
    };


    /**
     * Caches each parameterized field type with its resolved raw class and argument classes, so a
     * generic type is unpacked only once.
     */
    private static final ConcurrentHashMap<Type, Node> parameterizedMap = new ConcurrentHashMap<>();

    private static Node getOrResolve(ParameterizedType type) {
        // Each type argument is cast straight to Class. For example, List<String> resolves to
        // Node(List, [String]), but an argument that is itself generic or a wildcard makes the
        // cast throw, and process wraps that in SqlException.
        return parameterizedMap.computeIfAbsent(type, t -> {
            Class raw = (Class) type.getRawType();
            Type[] types = type.getActualTypeArguments();
            Class[] args = new Class[types.length];

            for (int i = 0; i < args.length; i++) {
                args[i] = (Class) types[i];
            }

            return new Node(raw, args);
        });
    }

    public static boolean isCommonColumnClass(Class clazz) {
        return commonColumnClasses.contains(clazz);
    }

    /**
     * 按照字段类型进行转换
     *
     * @param columnLabel 列名
     * @param type        字段类型
     * @return
     */
    public static Object process(ResultSet rs, String columnLabel, Type type) {
        // Every branch runs inside this try, so conversion errors and the unrecognised-type error
        // below reach callers as SqlException with the column label in the message.
        try {
            if (type instanceof Class) {
                Class fieldType = (Class) type;
                // 字符串类型
                if (fieldType == String.class) {
                    return rs.getString(columnLabel);
                }

                // 基础类型或基础包装类
                if (fieldType.isPrimitive() || ClassKit.isPrimitiveWrapper(fieldType) ||
                        // 枚举
                        fieldType.isEnum()) {
                    // Primitives, wrappers and enums are all read as column text and passed to
                    // StringKit.convert together with the target class.
                    return StringKit.convert(rs.getString(columnLabel), fieldType);
                }

                // 日期类型
                if (fieldType == Date.class) {
                    // java.util.Date is parsed from the column's string form by DateKit, while the
                    // two java.sql types below use the driver's own getters.
                    return DateKit.parseDate(rs.getString(columnLabel));
                }

                // sql 日期类型
                if (fieldType == java.sql.Date.class) {
                    return rs.getDate(columnLabel);
                }

                // 时间
                if (fieldType == Time.class) {
                    return rs.getTime(columnLabel);
                }

                // 数组类型
                if (fieldType.isArray()) {
                    // Order matters here: byte[] is read as raw bytes, common element types come
                    // from a split string, and every other element type is parsed as a JSON array.
                    Class componentType = fieldType.getComponentType();
                    if (componentType == byte.class) {
                        return rs.getBytes(columnLabel);
                    }
                    if (isCommonColumnClass(componentType)) {
                        return StringKit.splitToArray(rs.getString(columnLabel), componentType);
                    }
                    return JSONKit.toObjectArray(rs.getString(columnLabel), componentType);
                }

                // 其余类型（对象、参数化类型、参数化接口类型等），都以json对待
                return JSONKit.toObject(rs.getString(columnLabel), fieldType);

            } else if (type instanceof ParameterizedType) {// 带有泛型的类型
                Node node = getOrResolve((ParameterizedType) type);
                // Builds the full generic type for Jackson, for example List<String> from rawClass
                // List and argsClass [String], so that the JSON elements get their real type.
                return JSONKit.toObject(rs.getString(columnLabel), JSONKit.getTypeFactory().constructParametricType(node.rawClass, node.argsClass));

            } else if (type instanceof JavaType) {
                // Jackson's JavaType implements java.lang.reflect.Type, so a prebuilt JavaType can
                // be passed in and used for JSON parsing without further resolution.
                return JSONKit.toObject(rs.getString(columnLabel), (JavaType) type);
            }
            throw new DbException("无法将数据库数据识别并转换为类型【" + type + "】");

        } catch (Exception e) {
            throw new SqlException(columnLabel + "列的值进行转换时发生异常", e);
        }
    }


    private static class Node {
        /**
         * 主类
         */
        Class rawClass;

        /**
         * 子类
         */
        Class[] argsClass;

        Node(Class rawClass, Class[] argsClass) {
            this.rawClass = rawClass;
            this.argsClass = argsClass;
        }
    }
}
