/*
 * Checks the record operations of DbKit and BaseService on job_item through the /jobRecords
 * routes. Each route's JSON answer is compared with rows read straight from the database. Each
 * test first calls JobKit.seed, with or without rows, to set up the table it then checks, and
 * JobKit.rows gives the resulting table as text.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.jalratra.example.data.JobKit;

/**
 * Records of job_item through DbKit and BaseService (/jobRecords/...); rows are name:qty:note.
 */
class RecordsJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    /**
     * Looks up the id the database gave the named row, as text to match the asText values of the
     * JSON answers.
     */
    private static String id(String name) throws Exception {
        return JobKit.one("select id from job_item where name = ?", name);
    }

    @Test
    void insertedInstanceGetsItsIdAndReadsBackById() throws Exception {
        JobKit.seed();
        JsonNode answer = JobKit.json("/jobRecords/add?name=a&qty=3");
        assertEquals(id("a"), answer.get("id").asText());
        assertEquals(JobKit.parse("{\"id\":" + id("a") + ",\"name\":\"a\",\"qty\":3,\"note\":null,\"raw\":null}"),
                answer.get("item"));
    }

    /**
     * insertOneIfNotExist leaves an existing row alone, and leaves unset columns to their defaults.
     */
    @Test
    void batchAndIfNotExistInsertsSetGeneratedIds() throws Exception {
        JobKit.seed();
        JsonNode answer = JobKit.json("/jobRecords/inserts");
        assertEquals(id("b"), answer.get("b").asText());
        assertEquals(id("c"), answer.get("c").asText());
        // Inserting a row that already exists yields null both as the returned value and as the
        // instance's id.
        assertTrue(answer.get("dup").isNull() && answer.get("dupId").isNull(), answer.toString());
        assertEquals(id("d"), answer.get("fresh").asText());
        assertEquals(id("d"), answer.get("freshId").asText());
        assertEquals("b:2:null,c:3:null,d:7:null", JobKit.rows());
    }

    @Test
    void saveInsertsNewRowsAndUpdatesExistingOnes() throws Exception {
        JobKit.seed();
        JsonNode answer = JobKit.json("/jobRecords/save");
        // x and w both carry row y's id, so the second save updated that row rather than adding
        // one; the rows show only y and z.
        assertEquals(id("y"), answer.get("x").asText());
        assertEquals(id("y"), answer.get("w").asText());
        assertEquals(id("z"), answer.get("z").asText());
        assertEquals("y:5:null,z:2:null", JobKit.rows());
    }

    /**
     * updateOne skips unset fields but writes the setNull ones; then by id, batch and by Sql.
     */
    @Test
    void updatesChangeOnlyWhatTheyName() throws Exception {
        JobKit.seed("a", 1, "n", "b", 2, "n", "c", 3, "n");
        JobKit.text("/jobRecords/update");
        // From the seeds a:1:n, b:2:n and c:3:n, a's qty becomes 11 with its note kept, b's note
        // is set to null, and c gets qty 31 and note big.
        assertEquals("a:11:n,b:2:null,c:31:big", JobKit.rows());
    }

    @Test
    void deletesRemoveOneByIdAndBySql() throws Exception {
        JobKit.seed("a", 1, null, "b", 2, null, "c", 3, null, "d", 4, null);
        // Three of the four seeded rows are deleted, leaving only d.
        assertEquals(3, JobKit.json("/jobRecords/delete").get("deleted").asInt());
        assertEquals("d:4:null", JobKit.rows());
    }

    /**
     * A page holds its rows while its totalCount counts them all.
     */
    @Test
    void readsCountsAndExistChecks() throws Exception {
        JobKit.seed("a", 1, null, "b", 2, null, "c", 3, null, "d", 4, null, "e", 5, null);
        // Five rows with qty 1 to 5 sum to 15; the page holds c and d while total still counts all
        // five.
        assertEquals(JobKit.parse("{\"byId\":\"a\",\"list\":\"b\",\"page\":\"c,d\",\"total\":5,\"count\":3,\"sum\":15,"
                + "\"column\":\"e\",\"exist\":true,\"existExceptSelf\":false,\"existExceptOther\":true}"),
                JobKit.json("/jobRecords/read"));
    }

    @Test
    void stringColumnsAreEscapedUnlessXssIsOff() throws Exception {
        JobKit.seed();
        String id = JobKit.json("/jobRecords/xss").get("id").asText();
        // name and note come back HTML-escaped, while raw keeps the markup as it was sent.
        assertEquals("&lt;b&gt;&#39;x&#39;|<b>|&lt;i&gt;",
                JobKit.one("select concat_ws(?, name, raw, note) from job_item where id = ?", "|", id));
    }
}
