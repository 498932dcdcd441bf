/*
 * Declares the columns every job_part_* table shares: an auto-increment id and a 32-character
 * name. The class itself picks no particular table.
 */
package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.domain.annotation.Column;
import tech.jalratra.framework.kuafu.domain.annotation.Domain;
import tech.jalratra.framework.kuafu.domain.annotation.GenerateFrom;

/**
 * A split domain: one table job_part_N for each N.
 */
@Domain(tableName = "job_part_*")
public class JobPart extends BaseDomain {
    @Column(isPrimary = true, generateFrom = GenerateFrom.AUTOINCREMENT)
    Long id;

    @Column(length = 32)
    String name;
}
