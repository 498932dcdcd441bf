package tech.jalratra.example.data;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.session.DbSessionContext;
import tech.jalratra.framework.kuafu.db.transaction.Transaction;
import tech.jalratra.framework.kuafu.db.transaction.TransactionLevel;
import tech.jalratra.framework.kuafu.service.BaseService;
import tech.jalratra.framework.kuafu.service.Result;

/**
 * Records of job_item; its method names pick the transaction rules, and a name "fail" makes a call fail.
 */
public class JobItemService extends BaseService<JobItem> {
    /**
     * Inserts one row per name, throwing at the name "fail".
     */
    static void add(String... names) {
        // Names before "fail" are already inserted when it throws, so only a rollback removes
        // them.
        for (String name : names) {
            if ("fail".equals(name)) {
                throw new IllegalStateException("fail");
            }
            DbKit.insertOne(JobItem.of(name, 1));
        }
    }

    public void insertAll(String... names) {
        add(names);
    }

    public Result saveAll(String... names) {
        for (String name : names) {
            insertOne(JobItem.of(name, 1));
        }
        // Every name, including "fail", is inserted first. A FAIL result therefore leaves rows
        // that only a rollback on error results removes.
        return Arrays.asList(names).contains("fail") ? fail("fail") : success(names.length);
    }

    /**
     * A transactional call nested in another one, which then fails.
     */
    public void updateAll(String... names) {
        // This call runs inside updateAll's transaction. The throw after it returns rolls back its
        // rows as well.
        insertAll(names);
        throw new IllegalStateException("outer");
    }

    /**
     * No transactional prefix: a transactional call, then a plain statement on the same db session.
     */
    public void logAll(String first, String second) {
        insertAll(first);
        // Runs on the same db session after the transactional call has ended. It stays only if
        // auto-commit was turned back on.
        execute("insert into job_item (name, qty) values (?, 1)", new Serializable[]{second});
    }

    /**
     * NONE turns the transaction off despite the "insert" prefix, so rows before "fail" stay.
     */
    @Transaction(level = TransactionLevel.NONE)
    public void insertLoose(String... names) {
        add(names);
    }

    @Transaction(level = TransactionLevel.SERIALIZABLE)
    public String levelNow() throws SQLException {
        // The session's connection for job_item's data source, read while inside the SERIALIZABLE
        // transaction.
        Connection connection = DbSessionContext.getConnection(getDataSource(JobItem.class));
        return connection.getTransactionIsolation() + "," + connection.getAutoCommit();
    }

    /**
     * One row in each data source, in one transaction.
     */
    public void insertBoth(String name) {
        insertOne(JobItem.of(name, 1));
        JobRemote remote = new JobRemote();
        remote.name = name;
        insertOne(remote);
        // Checked after both inserts, so the throw must roll back the rows in both data sources.
        if ("fail".equals(name)) {
            throw new IllegalStateException("fail");
        }
    }
}
