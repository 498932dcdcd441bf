/*
 * Checks, over HTTP against the running example, the rows that Sql-built statements on job_item
 * return or leave behind. Before each test job_item is emptied and reseeded with the same four
 * rows. Each test then compares a /jobSql route's text or parsed JSON with fixed expected names,
 * so every expectation depends on that seed.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tech.jalratra.example.data.JobKit;

/**
 * Sql.build statements run through DbKit on real job_item rows (/jobSql/...).
 */
class SqlBuilderJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @BeforeEach
    void seed() throws Exception {
        // Triples of name, qty and note: ann/1/bob, anna/2/null, bob/3/nan and nan/4/null. The
        // isNull answer anna,nan and the null next values in the join rest on the two null notes.
        JobKit.seed("ann", 1, "bob", "anna", 2, null, "bob", 3, "nan", "nan", 4, null);
    }

    @Test
    void builtQuerySelectsOrdersAndPages() throws Exception {
        // Only two names come back, nan before bob, so both the order and the page size the route
        // applies show in this one string.
        assertEquals("nan,bob", JobKit.text("/jobSql/find?min=1&size=2"));
    }

    @Test
    void whereConditionsOrAndBrackets() throws Exception {
        assertEquals(JobKit.parse("{\"eq\":\"anna\",\"ueq\":\"ann,bob,nan\",\"gt\":\"bob,nan\",\"gte\":\"anna,bob,nan\","
                + "\"lt\":\"ann\",\"lte\":\"ann,anna\",\"between\":\"anna,bob\",\"notBetween\":\"ann,nan\","
                + "\"like\":\"ann,anna,nan\",\"likeLeft\":\"ann,anna\",\"likeRight\":\"nan\",\"notLike\":\"bob\","
                + "\"in\":\"ann,bob\",\"notIn\":\"anna,nan\",\"isNull\":\"anna,nan\",\"isNotNull\":\"ann,bob\","
                + "\"eqIfOk\":\"ann,anna,bob,nan\",\"or\":\"ann,nan\",\"brackets\":\"nan\"}"), JobKit.json("/jobSql/where"));
    }

    @Test
    void orderPageGroupAndHaving() throws Exception {
        assertEquals(JobKit.parse("{\"page2\":\"bob,nan\",\"group\":[{\"len\":3,\"n\":3}]}"),
                JobKit.json("/jobSql/shape"));
    }

    @Test
    void joinUnionAndSubQueries() throws Exception {
        assertEquals(JobKit.parse("{\"join\":[{\"name\":\"ann\",\"next\":3},{\"name\":\"anna\",\"next\":null},"
                + "{\"name\":\"bob\",\"next\":4},{\"name\":\"nan\",\"next\":null}],\"union\":\"ann,nan\",\"unionAll\":\"ann,ann\","
                + "\"in\":\"anna\",\"from\":\"anna,bob\",\"exists\":\"ann,anna,bob\"}"), JobKit.json("/jobSql/join"));
    }

    /**
     * Each statement binds its set, select and where arguments in the order of their "?" marks.
     */
    @Test
    void updateInsertAndDeleteStatementsBindTheirArgumentsInOrder() throws Exception {
        // Four seeded rows plus one insert minus two deletes leaves the three rows checked below.
        assertEquals(JobKit.parse("{\"updated\":2,\"inserted\":1,\"deleted\":2}"), JobKit.json("/jobSql/write"));
        // Rows come back in id order as name:qty:note, with the word null for a missing note.
        assertEquals("ann:2:u,anna:2:null,bob3:5:null", JobKit.rows());
    }
}
