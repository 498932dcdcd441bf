/*
 * Maps the job_remote table in the data source named by JobDataSourceProvider.NAME, so rows of
 * this domain go there and not to the default source.
 */
package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.domain.annotation.Column;
import tech.jalratra.framework.kuafu.domain.annotation.Domain;
import tech.jalratra.framework.kuafu.domain.annotation.GenerateFrom;

/**
 * A row kept in the second data source (database test2).
 */
@Domain(dataSource = JobDataSourceProvider.NAME, tableName = "job_remote")
public class JobRemote extends BaseDomain {
    /**
     * The key is assigned by the database's auto-increment on insert.
     */
    @Column(isPrimary = true, generateFrom = GenerateFrom.AUTOINCREMENT)
    Long id;

    /**
     * The generated column holds at most 32 characters.
     */
    @Column(length = 32)
    String name;
}
