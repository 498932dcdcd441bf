/*
 * Maps transaction isolation levels to their JDBC Connection constants, and getByValue looks a
 * constant up by its int value, returning null for null or unmatched input.
 */
package tech.jalratra.framework.kuafu.db.transaction;

import java.sql.Connection;

public enum TransactionLevel {
    /**
     * DEFAULT carries -1, which matches none of the Connection isolation constants used below.
     */
    DEFAULT(-1),

    NONE(Connection.TRANSACTION_NONE),

    /**
     * 读到未提交的数据
     */
    READ_UNCOMMITTED(Connection.TRANSACTION_READ_UNCOMMITTED),

    /**
     * 读不到未提交的数据
     */
    READ_COMMITTED(Connection.TRANSACTION_READ_COMMITTED),

    /**
     * 可重复读
     */
    REPEATABLE_READ(Connection.TRANSACTION_REPEATABLE_READ),



    /**
     * 串行执行，这是最严格的事务模式
     */
    SERIALIZABLE(Connection.TRANSACTION_SERIALIZABLE);


    private int level;

    TransactionLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * 根据值获取对应枚举
     * @param level 值
     * @return 找到则返回枚举，找不到则返回null
     */
    public static TransactionLevel getByValue(Integer level){
        if(level == null) {
            return null;
        }

        TransactionLevel[] values = values();

        for (TransactionLevel value : values) {
            // Compares the unboxed Integer with each constant's value in declaration order; for
            // example, 2 returns READ_COMMITTED because Connection.TRANSACTION_READ_COMMITTED is
            // 2.
            if(value.getLevel() == level){
                return value;
            }
        }
        return null;
    }
}
