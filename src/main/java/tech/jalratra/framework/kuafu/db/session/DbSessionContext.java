/*
 * Keeps a per-thread stack of database sessions, so nested work can run in its own session while
 * outer ones wait. The top of the stack is the current session: getConnection, commit, rollback
 * and resetSession act on it. getConnection pushes a new session when the thread has none, and
 * removeSession pops the top, closes its connections, and exposes the session beneath.
 */
package tech.jalratra.framework.kuafu.db.session;

import java.sql.Connection;
import java.util.Deque;
import java.util.LinkedList;

import tech.jalratra.framework.kuafu.kits.ObjectKit;
import tech.jalratra.framework.kuafu.log.LOGGER;

/**
 * 数据库会话上下文。
 * 用栈深保持嵌套事务的上下文
 */
public class DbSessionContext {
    //数据库会话栈
    private static final ThreadLocal<Deque<DbSession>> SESSION_HOLDER=new ThreadLocal<>();

    /**
     * 获取数据库会话
     * @return
     * @description 因栈深的存在，这里取栈顶元素
     */
    public static DbSession getSession(){
        Deque<DbSession> stack= SESSION_HOLDER.get();
        // peek reads the front without removing it and gives null for an empty stack.
        return ObjectKit.ifNotNull(stack,s->s.peek());
    }

    /**
     * 若不存在则创建一个
     * @return
     */
    public static DbSession getSessionWithDefault(){
        DbSession dbSession=getSession();
        if(dbSession==null){
            dbSession=new DbSession();
            insertSession(dbSession);
        }
        return dbSession;
    }

    /**
     * 压入栈
     * @param dbSession
     */
    public static void insertSession(DbSession dbSession){
        Deque<DbSession> stack= SESSION_HOLDER.get();
        if(stack==null){
            stack=new LinkedList<>();
            SESSION_HOLDER.set(stack);
        }
        // addFirst pushes, so the session just inserted is what getSession returns until it is
        // removed.
        stack.addFirst(dbSession);
    }

    /**
     * 栈顶元素出栈
     * @return DbSession，如果无栈顶元素则返回null
     */
    public static DbSession removeSession(){
        Deque<DbSession> stack= SESSION_HOLDER.get();
        // poll returns null on an empty stack instead of throwing.
        DbSession session=(stack==null?null:stack.poll());
        if(session!=null){
            // Clearing closes every connection of the popped session, so a commit or rollback has
            // to happen before removal.
            session.clear();
        }
        return session;
    }

    /**
     * 获取数据库连接
     * @param dataSourceName
     * @return
     */
    public static Connection getConnection(String dataSourceName) {
        //若不存在会话则自动创建会话
        DbSession dbSession=getSessionWithDefault();
        return dbSession.getConnection(dataSourceName);
    }

    /**
     * 发生异常时回滚事务，取栈顶会话
     */
    public static void rollback(){
        DbSession dbSession=getSession();
        if(dbSession!=null){
            // Only the top session is rolled back; sessions beneath it are untouched.
            dbSession.rollback();
            LOGGER.warn("事务发生回滚：{}",dbSession);
        }

    }

    public static void commit() {
        DbSession dbSession=getSession();
        if(dbSession!=null){
            dbSession.commit();
        }
    }

    public static void resetSession() {
        DbSession session=getSession();
        if(session!=null){
            session.reset();
        }
    }



}
