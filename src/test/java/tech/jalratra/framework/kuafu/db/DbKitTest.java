/*
 * Checks that DbKit refuses column/value arrays with an odd length or no elements, and that isOk
 * and isNotOk give opposite answers over a fixed set of values.
 */
package tech.jalratra.framework.kuafu.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.List;

import org.junit.jupiter.api.Test;

import tech.jalratra.framework.kuafu.db.sql.SqlException;

/**
 * DbKit refuses column/value arrays that do not pair up, before any statement runs; isOk decides the IfOk conditions.
 */
class DbKitTest {

    @Test
    void oddColumnValueArraysThrow() throws Exception {
        // Registers the main source and executor so that these calls reach DbKit's own checks.
        RuleDb.init();
        // Three elements cannot form name/value pairs, so the last column has no value.
        Serializable[] odd = {"a", 1, "b"};
        assertThrows(SqlException.class, () -> DbKit.insert("rule_none", odd));
        // A zero-length array is refused too, though it is even.
        assertThrows(SqlException.class, () -> DbKit.insert("rule_none", new Serializable[0]));
        assertThrows(SqlException.class, () -> DbKit.insertIfNotExist("rule_none", new Serializable[]{"a", 1}, odd));
        assertThrows(SqlException.class, () -> DbKit.getOne("rule_none", Object.class, odd));
        assertThrows(SqlException.class, () -> DbKit.getList("rule_none", Object.class, odd));
        assertThrows(SqlException.class, () -> DbKit.checkExist("rule_none", odd));
        assertThrows(SqlException.class, () -> DbKit.updateById("rule_none", 1, odd));
        // an empty batch updates nothing, as the other batch methods take it
        assertEquals(0, DbKit.updateBatch("main", "rule_none", List.of()));
    }

    @Test
    void isOkAcceptsOnlyMeaningfulValues() {
        // Both true and false count as ok, as do non-zero numbers, a non-blank string, a non-empty
        // array and any other object.
        for (Object ok : new Object[]{true, false, 1, 2L, (short) 1, (byte) 1, 0.5d, 0.5f, "a", new int[1], new Object()}) {
            assertTrue(DbKit.isOk(ok), String.valueOf(ok));
            assertFalse(DbKit.isNotOk(ok), String.valueOf(ok));
        }
        // Zero, negative numbers, NaN, null, an empty or blank string and an empty array are all
        // not ok.
        for (Object notOk : new Object[]{null, 0, -1, 0L, (short) 0, (byte) -1, 0d, Double.NaN, 0f, " ", "", new String[0]}) {
            assertFalse(DbKit.isOk(notOk), String.valueOf(notOk));
            assertTrue(DbKit.isNotOk(notOk), String.valueOf(notOk));
        }
    }
}
