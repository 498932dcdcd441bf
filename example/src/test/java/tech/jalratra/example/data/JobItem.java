/*
 * Maps job_item rows onto a domain with an auto-increment id, name, qty with a default of 7, note,
 * and raw, whose xss handling is turned off. of() sets only name and qty and leaves the rest null.
 */
package tech.jalratra.example.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.domain.annotation.Column;
import tech.jalratra.framework.kuafu.domain.annotation.Domain;
import tech.jalratra.framework.kuafu.domain.annotation.GenerateFrom;

/**
 * A row of job_item, the table of the transaction, records and Sql builder tests.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@Domain(tableName = "job_item")
public class JobItem extends BaseDomain {
    /**
     * Filled in on the object after an insert, which is how the controllers read item.id right
     * after DbKit.insertOne.
     */
    @Column(isPrimary = true, generateFrom = GenerateFrom.AUTOINCREMENT)
    Long id;

    @Column(length = 64)
    String name;

    @Column(defaultValue = "7")
    Integer qty;

    @Column(length = 64)
    String note;

    @Column(length = 64, xss = false)
    String raw;

    static JobItem of(String name, Integer qty) {
        JobItem item = new JobItem();
        item.name = name;
        item.qty = qty;
        return item;
    }
}
