package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.jalratra.example.data.JobKit;

/**
 * Tables from @Domain/@Column/@Key (JobShape, split JobPart) through /jobSchema/...
 */
class SchemaJobTest {
    /**
     * Expected columns in order: code is varchar(32) with a comment, and size is nullable with
     * default 3.
     */
    private static final String COLUMNS = "id:bigint(20):NO:NULL::auto_increment;code:varchar(32):NO:NULL:the code:;"
            + "size:int(11):YES:3::";

    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    /**
     * The table's columns as name:type:nullable:default:comment:extra, then its index names.
     */
    private static String shape() throws Exception {
        // ifnull turns a missing default into the text NULL, so id and code read NULL.
        return JobKit.one("select group_concat(concat_ws(?, column_name, column_type, is_nullable, ifnull(column_default, ?),"
                + " column_comment, extra) order by ordinal_position separator ?) from information_schema.columns"
                + " where table_schema = ? and table_name = ?", ":", "NULL", ";", "test", "job_shape")
                + " " + JobKit.one("select group_concat(distinct index_name order by index_name) from information_schema.statistics"
                + " where table_schema = ? and table_name = ?", "test", "job_shape");
    }

    @Test
    void domainCreatesItsTable() throws Exception {
        JobKit.exec("drop table if exists job_shape");
        // Both values are false: the table did not exist before this build, so neither did its
        // size column.
        assertEquals(JobKit.parse("{\"table\":false,\"size\":false}"), JobKit.json("/jobSchema/build"));
        assertEquals(COLUMNS + " idx_job_shape_code,PRIMARY", shape());
        assertEquals("job shapes", JobKit.one("select table_comment from information_schema.tables"
                + " where table_schema = ? and table_name = ?", "test", "job_shape"));
    }

    /**
     * Alter adds a missing column and index, and does nothing on a table that has them all.
     */
    @Test
    void alterAddsWhatTheTableLacks() throws Exception {
        JobKit.text("/jobSchema/build");
        JobKit.exec("alter table job_shape drop column size, drop index idx_job_shape_code");
        // The first build finds the table without size and adds it. The second build finds size
        // present.
        assertEquals(JobKit.parse("{\"table\":true,\"size\":false}"), JobKit.json("/jobSchema/build"));
        assertEquals(JobKit.parse("{\"table\":true,\"size\":true}"), JobKit.json("/jobSchema/build"));
        assertEquals(COLUMNS + " idx_job_shape_code,PRIMARY", shape());
    }

    /**
     * A split domain gets a table per argument, and the pass over all single tables skips it.
     */
    @Test
    void splitDomainGetsATablePerArgument() throws Exception {
        JobKit.exec("drop table if exists job_part_7");
        // Argument 7 selects table job_part_7, which then exists, and its first row gets id 1.
        assertEquals(JobKit.parse("{\"exist\":true,\"id\":1}"), JobKit.json("/jobSchema/split?n=7"));
        assertEquals("p7", JobKit.one("select name from job_part_7"));
    }
}
