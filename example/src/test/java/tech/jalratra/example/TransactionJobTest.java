/*
 * Drives JobItemService methods through /jobTx/run, then reads job_item directly, so each test
 * shows which writes a commit kept and which a rollback removed. The table is emptied before each
 * test. A name fail in the list makes the service throw or return a failed result partway through.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tech.jalratra.example.data.JobKit;

/**
 * Services under TransactionEnhancer (JobItemService through /jobTx/run).
 */
class TransactionJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @BeforeEach
    void clean() throws Exception {
        JobKit.seed();
    }

    private static String run(String op, String names) throws Exception {
        // op picks the service method and names is a comma list. The route answers ok or error, or
        // the method's own result text.
        return JobKit.text("/jobTx/run?op=" + op + "&names=" + names);
    }

    @Test
    void prefixedServiceMethodCommitsOrRollsBackOnException() throws Exception {
        assertEquals("ok", run("insertAll", "a,b"));
        assertEquals("error", run("insertAll", "c,fail"));
        // c was inserted before fail threw, so its absence shows the whole call rolled back.
        assertEquals("a:1:null,b:1:null", JobKit.rows());
    }

    @Test
    void errorResultRollsBack() throws Exception {
        assertEquals("SUCCESS", run("saveAll", "a"));
        assertEquals("FAIL", run("saveAll", "b,fail"));
        assertEquals("a:1:null", JobKit.rows());
    }

    @Test
    void nestedCallJoinsTheOuterTransaction() throws Exception {
        assertEquals("error", run("updateAll", "a,b"));
        // No rows at all: a and b from the inner insertAll went away with the outer method's
        // exception. rows() gives null here because group_concat over no rows is null.
        assertEquals(null, JobKit.rows());
    }

    /**
     * After a transactional call ends, the db session's connection is back in auto-commit, so a later write stays.
     */
    @Test
    void callerWithoutPrefixKeepsItsWritesAroundATransactionalCall() throws Exception {
        assertEquals("ok", run("logAll", "a,b"));
        assertEquals("a:1:null,b:1:null", JobKit.rows());
    }

    @Test
    void transactionAnnotationSetsTheLevelOrTurnsThePrefixOff() throws Exception {
        // 8 is Connection.TRANSACTION_SERIALIZABLE, and false means auto-commit is off while the
        // call runs.
        assertEquals("8,false", run("levelNow", "-"));
        assertEquals("error", run("insertLoose", "a,fail"));
        // Level NONE leaves insertLoose outside a transaction, so a stays even though fail threw
        // right after it.
        assertEquals("a:1:null", JobKit.rows());
    }

    @Test
    void dbKitTxCommitsOrRollsBack() throws Exception {
        assertEquals("ok", run("tx", "a"));
        assertEquals("error", run("tx", "b,fail"));
        assertEquals("a:1:null", JobKit.rows());
    }
}
