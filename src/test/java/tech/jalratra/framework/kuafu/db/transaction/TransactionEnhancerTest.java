/*
 * Drives TransactionEnhancer's hooks by hand around a Supplier that inserts into rule_tx, and
 * counts rows on a separate connection that sees only committed data. Which empty method is named
 * decides the transaction: an @Transaction annotation, an insert name prefix, no marking at all,
 * or level NONE. A call nested inside another marked call joins the outer transaction, and no
 * session is left after the outermost call ends.
 */
package tech.jalratra.framework.kuafu.db.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.RuleDb;
import tech.jalratra.framework.kuafu.db.session.DbSession;
import tech.jalratra.framework.kuafu.db.session.DbSessionContext;
import tech.jalratra.framework.kuafu.service.Result;
import tech.jalratra.framework.kuafu.service.State;

/**
 * The enhancer's commit, rollback and nesting rules, driven as the enhancing proxy drives them, against MariaDB.
 */
class TransactionEnhancerTest {

    // the methods whose annotation or name decide the transaction; the work itself is passed to call()
    @Transaction
    public void marked() {
    }

    /**
     * The name begins with "insert", one of the autoOpenPrefix entries that the config test reads.
     */
    public void insertByPrefix() {
    }

    /**
     * Neither annotated nor prefixed, so the work runs outside any transaction.
     */
    public void plain() {
    }

    /**
     * The name has the insert prefix too, but the test expects level NONE to open no transaction.
     */
    @Transaction(level = TransactionLevel.NONE)
    public void insertNone() {
    }

    @BeforeAll
    static void table() throws Exception {
        // "if not exists" lets the table survive repeated runs; it is created only once.
        RuleDb.init();
        RuleDb.exec("create table if not exists rule_tx (name varchar(32))");
    }

    @BeforeEach
    void empty() throws Exception {
        // Emptying the table before each test makes every count start from zero.
        RuleDb.exec("delete from rule_tx");
    }

    /**
     * Runs work as the proxy runs an enhanced method: beforeDo, then afterDo or afterExceptionDo, then finishDo.
     */
    private Object call(String methodName, Supplier<Object> work) throws Exception {
        Method method = getClass().getMethod(methodName);
        // Each call gets a new enhancer, so whatever the nested calls share is not held in
        // instance fields.
        TransactionEnhancer enhancer = new TransactionEnhancer();
        enhancer.beforeDo(this, method, null);
        try {
            Object result = work.get();
            // The result is passed to afterDo so that a failing Result can cause a rollback.
            enhancer.afterDo(this, method, null, result);
            return result;
        } catch (RuntimeException e) {
            // The tests expect call to rethrow the IllegalStateException, so afterExceptionDo is
            // expected to throw it again; the return below is reached only if it does not.
            enhancer.afterExceptionDo(this, method, null, e);
            return null;
        } finally {
            // finishDo runs after both outcomes, and once the outermost call ends the session
            // context is empty.
            enhancer.finishDo(this, method, null);
        }
    }

    private static Object add(String name) {
        // execute runs in the current session, if any, so inside a transaction the row stays
        // uncommitted until it ends.
        return DbKit.execute("insert into rule_tx (name) values (?)", new Serializable[]{name});
    }

    private static Object addAndFail(String name) {
        add(name);
        throw new IllegalStateException(name);
    }

    /**
     * A fresh auto-commit connection cannot see rows in another session's open transaction.
     */
    private static long rows(String name) throws Exception {
        return RuleDb.count("select count(*) from rule_tx where name=?", name);
    }

    @Test
    void annotatedOrPrefixedMethodsCommitOrRollBackOnException() throws Exception {
        call("marked", () -> add("a"));
        assertEquals(1, rows("a"));
        assertNull(DbSessionContext.getSession());
        assertThrows(IllegalStateException.class, () -> call("marked", () -> addAndFail("b")));
        assertEquals(0, rows("b"));
        assertThrows(IllegalStateException.class, () -> call("insertByPrefix", () -> addAndFail("c")));
        assertEquals(0, rows("c"));
        // no transaction: the row was written at once
        assertThrows(IllegalStateException.class, () -> call("plain", () -> addAndFail("d")));
        // The plain method had no transaction, so the row stays despite the exception.
        assertEquals(1, rows("d"));
        assertThrows(IllegalStateException.class, () -> call("insertNone", () -> addAndFail("e")));
        // Level NONE wins over the insert prefix, so the row is kept.
        assertEquals(1, rows("e"));
        assertNull(DbSessionContext.getSession());
    }

    @Test
    void errorResultRollsBack() throws Exception {
        call("marked", () -> {
            add("f");
            // A FAIL result rolls back even though no exception was thrown, while a WARN result is
            // committed.
            return new Result(State.FAIL, "no");
        });
        assertEquals(0, rows("f"));
        call("insertByPrefix", () -> {
            add("g");
            return new Result(State.WARN, "ok");
        });
        assertEquals(1, rows("g"));
    }

    @Test
    void resetRestoresTheIsolationTheConnectionCameWith() throws Exception {
        DbSession session = new DbSession();
        // The level is applied to the connection taken afterwards from the session.
        session.openTransaction(TransactionLevel.SERIALIZABLE);
        Connection connection = session.getConnection("main");
        try {
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());
            session.commit();
            session.reset();
            // After reset the connection returns to REPEATABLE_READ, the level it came with from
            // this server.
            assertEquals(Connection.TRANSACTION_REPEATABLE_READ, connection.getTransactionIsolation());
        } finally {
            session.clear();
        }
    }

    @Test
    void innerCallJoinsTheOuterTransaction() throws Exception {
        call("marked", () -> {
            add("h");
            try {
                // The inner call joins the outer transaction, so its row is still uncommitted
                // while the outer work runs.
                call("insertByPrefix", () -> add("i"));
                assertEquals(0, rows("i"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return null;
        });
        assertEquals(1, rows("h"));
        assertEquals(1, rows("i"));
        assertThrows(IllegalStateException.class, () -> call("marked", () -> {
            try {
                // The inner call finishes without error, but its row belongs to the outer
                // transaction.
                call("insertByPrefix", () -> add("j"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return addAndFail("k");
        }));
        // Both rows are rolled back when the outer work fails, even though the inner call had
        // finished.
        assertEquals(0, rows("j"));
        assertEquals(0, rows("k"));
    }
}
