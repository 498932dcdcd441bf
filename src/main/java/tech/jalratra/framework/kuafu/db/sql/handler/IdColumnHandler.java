package tech.jalratra.framework.kuafu.db.sql.handler;

import cn.hutool.core.convert.Convert;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

import tech.jalratra.framework.kuafu.db.sql.SqlException;
import tech.jalratra.framework.kuafu.domain.BaseDomain;

/**
 * 把insert生成的主键写入实例的自增主键字段，并返回该主键值；没有生成主键时返回null
 */
public class IdColumnHandler implements ResultSetHandler<Object> {
    private final Field field;
    private final BaseDomain instance;

    /**
     * @param field    自增主键字段，为null时只返回生成的主键，不写入实例
     * @param instance 插入的实例
     */
    public IdColumnHandler(Field field, BaseDomain instance) {
        this.field = field;
        this.instance = instance;
    }

    @Override
    public Object handle(ResultSet rs) throws SQLException {
        if (!rs.next()) {
            return null;
        }
        // Only the first generated key is used. getObject keeps the driver's own type until it is
        // converted to the field's type.
        return handle(instance, field, rs.getObject(1));
    }

    /**
     * 把主键值转换为字段的类型后写入实例
     *
     * @param instance 实例
     * @param field    主键字段，为null时不写入，原样返回id
     * @param id       主键值，为null时不写入，返回null
     * @return 写入的（已转换类型的）主键值
     */
    public static Object handle(BaseDomain instance, Field field, Object id) {
        // A null field still returns the raw key, so a caller can get the id without writing it
        // into the instance.
        if (id == null || field == null) {
            return id;
        }
        // Drivers return generated keys as Long or BigInteger; the field may be int, Long, String...
        Object value = Convert.convert(field.getType(), id);
        // field.set needs an accessible field. An IllegalAccessException is rethrown as
        // SqlException with the cause kept.
        try {
            field.set(instance, value);
        } catch (IllegalAccessException e) {
            throw new SqlException("设置实例的主键值失败", e);
        }
        return value;
    }
}
