/*
 * Checks that a domain bound to the second data source, job2, writes into database test2 and not
 * into the main one, and that one transaction covers both sources. Each test clears
 * test2.job_remote first, since every test class shares the server and its databases.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.jalratra.example.data.JobKit;

/**
 * A second IDataSourceProvider bean gives the source "job2" (database test2), which JobRemote's
 * domain names.
 */
class DataSourceJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @Test
    void domainWritesToTheDataSourceItNames() throws Exception {
        JobKit.exec("delete from test2.job_remote");
        JsonNode answer = JobKit.json("/jobDs/add?name=far");
        assertEquals("main", answer.get("main").asText());
        assertEquals("job2", answer.get("source").asText());
        assertEquals(answer.get("id").asText(), JobKit.one("select id from test2.job_remote where name = ?", "far"));
        // A count of 0 shows that no job_remote table was created in the main test database.
        assertEquals("0", JobKit.one("select count(*) from information_schema.tables where table_schema = ? and table_name = ?",
                "test", "job_remote"));
    }

    /**
     * One transaction spans the connections of both sources: a failure rolls back both.
     */
    @Test
    void transactionCommitsOrRollsBackInBothSources() throws Exception {
        JobKit.seed();
        JobKit.exec("delete from test2.job_remote");
        assertEquals("ok", JobKit.text("/jobTx/run?op=insertBoth&names=both"));
        assertEquals("error", JobKit.text("/jobTx/run?op=insertBoth&names=fail"));
        // Only the both row remains in job_item and in test2.job_remote; the failing run left a
        // fail row in neither source.
        assertEquals("both:1:null", JobKit.rows());
        assertEquals("both", JobKit.one("select group_concat(name) from test2.job_remote"));
    }
}
