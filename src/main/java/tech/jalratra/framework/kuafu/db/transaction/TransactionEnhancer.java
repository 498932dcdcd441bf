/*
 * Wraps enhanced method calls in a database session and, when required, a transaction. beforeDo
 * makes sure the context holds a DbSession, decides the method's level from @Transaction or from
 * configured name prefixes, caches that decision per Method, and sets the level only if no
 * transaction is already active. afterDo commits, or rolls back when the result is an error
 * Result. afterExceptionDo rolls back and rethrows. finishDo resets the session, warns about slow
 * transactions and removes a session it created. The instance flags set in beforeDo are read by
 * the later hooks, and the bean is declared MULTITON.
 */
package tech.jalratra.framework.kuafu.db.transaction;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import tech.jalratra.framework.kuafu.bean.BeanMode;
import tech.jalratra.framework.kuafu.bean.annotation.Bean;
import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.config.AppConfigException;
import tech.jalratra.framework.kuafu.db.session.DbSession;
import tech.jalratra.framework.kuafu.db.session.DbSessionContext;
import tech.jalratra.framework.kuafu.enhance.hancer.IEnhancer;
import tech.jalratra.framework.kuafu.log.LOGGER;
import tech.jalratra.framework.kuafu.service.Result;

/**
 * 事务管理，事务统一管理
 *
 */
@Bean(mode = BeanMode.MULTITON, remark = "事务管理")
public class TransactionEnhancer implements IEnhancer {

    /**
     * 缓存哪些方法是需要被事务增强的
     */
    private static final ConcurrentHashMap<Method, TransactionLevel> NEED_ENHANCE = new ConcurrentHashMap<>(128);

    /**
     * 此处是否开启了会话
     */
    private boolean sessionFromHere = false;

    /**
     * 此处是否开启了事务
     */
    private boolean transactionFromHere = false;

    /**
     * 事务开始时间
     */
    private long costMillis = 0;

    /**
     * Creates a session only when the context has none, and records this so that finishDo removes
     * only a session opened by this call.
     */
    @Override
    public void beforeDo(Object instance, Method method, Object[] args) {
        // 先开启会话
        if (DbSessionContext.getSession() == null) {
            sessionFromHere = true;
            DbSession session = new DbSession();
            DbSessionContext.insertSession(session);
        }

        // A cached NONE returns at once; null means this method has not been evaluated yet.
        TransactionLevel level = NEED_ENHANCE.get(method);
        if (level == TransactionLevel.NONE) {
            return;
        }

        if (level == null) {
            // 是否需要开启事务
            level = ifNeedOpenTransaction(method);

            // 缓存判断结果，以后执行不再去判断
            NEED_ENHANCE.put(method, level);
            if (level == TransactionLevel.NONE) {
                return;
            }
        }

        // 如果上下文有保存的事务，直接沿用该事务级别
        DbSession dbSession = DbSessionContext.getSession();
        // In nested enhanced calls the outer call has already set a level, so the inner call
        // leaves transactionFromHere false and only the outermost call commits or rolls back.
        if (dbSession.getTransactionLevel() == TransactionLevel.NONE) {
            transactionFromHere = true;
            costMillis = System.currentTimeMillis();
            dbSession.setLevel(level);
        }
    }

    /**
     * 是否要开启事务，规则如果Transaction的存在，则按照它的标注级别为准，
     * 若没有Transaction，则需要根据 系统配置项 system.run.db.transaction.autoOpenPrefix 来判断是否需要自动开启事务
     *
     * @param method
     * @return
     */
    private TransactionLevel ifNeedOpenTransaction(Method method) {
        // An annotation always wins, even one set to NONE. Otherwise the first matching prefix
        // applies: with prefixes ["save","update"], a method named saveUser gets the configured
        // default level, and an invalid default throws AppConfigException.
        TransactionLevel level = TransactionLevel.NONE;
        Transaction transaction = method.getDeclaredAnnotation(Transaction.class);
        if (transaction != null) {
            level = transaction.level();
        } else {// 若没有Transaction标注，则以系统配置为准
            String[] prefixs = AppConfig.getAsObject("system.run.db.transaction.autoOpenPrefix", String[].class);
            if (prefixs != null && prefixs.length > 0) {
                for (String prefix : prefixs) {
                    if (method.getName().startsWith(prefix)) {// 命中配置
                        level = AppConfig.getAsEnum("system.run.db.transaction.defaultLevel", TransactionLevel.class);
                        if (level == null) {
                            throw new AppConfigException("配置项【system.run.db.transaction.defaultLevel】 的值无效");
                        }
                        return level;
                    }
                }
            }
        }

        return level;
    }

    @Override
    public void afterDo(Object instance, Method method, Object[] args, Object returnValue) {
        // 若不是此处开启的事务，直接返回
        if (!transactionFromHere) {
            return;
        }
        // 此处开启的事务，结果对象为错误时回滚，否则提交
        if (returnValue != null && returnValue instanceof Result && ((Result) returnValue).isError()) {
            DbSessionContext.rollback();
        } else {
            DbSessionContext.commit();
        }
    }

    @Override
    public void afterExceptionDo(Object instance, Method method, Object[] args, Throwable e) {
        if (transactionFromHere) {
            // 回滚事务
            DbSessionContext.rollback();
        }
        // Runtime exceptions are rethrown unchanged, and checked exceptions are wrapped in
        // RuntimeException.
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
    }

    @Override
    public void finishDo(Object instance, Method method, Object[] args) {
        if (transactionFromHere) {
            // 重置事务
            DbSessionContext.resetSession();
            // 计算事务开启到结束，所用耗时
            Long timeout = AppConfig.getAsLong("system.run.db.transaction.timeoutWarning", 1000L);
            // costMillis holds the start time until this line and then the elapsed time; for
            // example, a start of 1000 and a now of 2500 give 1500 ms, which exceeds the default
            // threshold of 1000 ms and logs a warning.
            costMillis = System.currentTimeMillis() - costMillis;
            if (costMillis > timeout) {
                LOGGER.warn("方法【{}】中事务从开启到关闭耗时{}ms", method, costMillis);
            }
        }

        // The session is removed after the transaction reset above, so that reset still finds it
        // in the context.
        if (sessionFromHere) {
            // 移除会话
            DbSessionContext.removeSession();
        }
    }
}
