/*
 * After a batch insert, walks the generated-keys rows in step with the batch's instances. Each key
 * goes to IdColumnHandler.handle, which converts it to the key field's type and sets it on the
 * matching instance. The converted keys are returned as a list.
 */
package tech.jalratra.framework.kuafu.db.sql.handler;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.ResultSetHandler;

import tech.jalratra.framework.kuafu.domain.BaseDomain;

/**
 * 批量insert时，按顺序把生成的每个主键写入对应实例的自增主键字段，返回写入的主键值
 */
public class IdsColumnHandler implements ResultSetHandler<List<Object>> {
    private final Field field;
    private final List<BaseDomain> instances;

    /**
     * @param field     自增主键字段，为null时只收集生成的主键，不写入实例
     * @param instances 本批插入的实例，顺序与插入的行一致
     */
    public IdsColumnHandler(Field field, List<BaseDomain> instances) {
        this.field = field;
        this.instances = instances;
    }

    @Override
    public List<Object> handle(ResultSet rs) throws SQLException {
        // The loop ends when either instances or key rows run out. Extra rows are ignored,
        // instances past the last row keep their field unset, and the list can be shorter than the
        // batch.
        List<Object> ids = new ArrayList<>(instances.size());
        // The i-th generated key belongs to the i-th row of the batch.
        for (int i = 0; i < instances.size() && rs.next(); i++) {
            ids.add(IdColumnHandler.handle(instances.get(i), field, rs.getObject(1)));
        }
        return ids;
    }
}
