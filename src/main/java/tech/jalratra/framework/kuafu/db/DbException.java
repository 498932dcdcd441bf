package tech.jalratra.framework.kuafu.db;

/**
 * 数据库操作（数据源、连接、会话、事务）失败时抛出的异常
 */
public class DbException extends RuntimeException {
    public DbException(final String msg) {
        super(msg);
    }

    public DbException(final String msg, final Throwable cause) {
        // As in AppConfigException, one level of cause is unwrapped before storing.
        super(msg, cause.getCause() == null ? cause : cause.getCause());
    }

    public DbException(final Throwable cause) {
        // cause must be non-null. If it has its own cause, that inner one is stored instead.
        super(cause.getCause() == null ? cause : cause.getCause());
    }
}
