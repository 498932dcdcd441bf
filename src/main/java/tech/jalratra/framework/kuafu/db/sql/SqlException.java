package tech.jalratra.framework.kuafu.db.sql;

/**
 * 构建或执行Sql语句失败时抛出的异常
 */
public class SqlException extends RuntimeException {
    /**
     * Unlike DbException, this class has no cause-only constructor, so a message is always
     * required.
     */
    public SqlException(final String msg) {
        super(msg);
    }

    public SqlException(final String msg, final Throwable cause) {
        // As in AppConfigException, one level of cause is unwrapped before storing.
        super(msg, cause.getCause() == null ? cause : cause.getCause());
    }
}
