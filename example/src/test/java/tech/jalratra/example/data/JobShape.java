/*
 * Declares the job_shape domain that the schema test builds. It has an auto-increment key, a
 * required code column with the named index idx_job_shape_code, a size column with a default, and
 * a field marked as temporary.
 */
package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.domain.annotation.Column;
import tech.jalratra.framework.kuafu.domain.annotation.Domain;
import tech.jalratra.framework.kuafu.domain.annotation.GenerateFrom;
import tech.jalratra.framework.kuafu.domain.annotation.Key;

/**
 * The schema test's table: typed columns, a named index and a temporary field.
 */
@Domain(tableName = "job_shape", comment = "job shapes", keys = {@Key(name = "idx_job_shape_code", columns = {"code"})})
public class JobShape extends BaseDomain {
    // The database assigns this key through auto-increment.
    @Column(isPrimary = true, generateFrom = GenerateFrom.AUTOINCREMENT)
    Long id;

    // Not null and up to 32 characters; the @Key on the class indexes this column.
    @Column(length = 32, notNull = true, comment = "the code")
    String code;

    // Gets the column default 3. JobSchemaController checks whether this column exists before it
    // creates or alters the table.
    @Column(defaultValue = "3")
    Integer size;

    // Flagged with isTemp, unlike the other three columns.
    @Column(isTemp = true)
    String scratch;
}
