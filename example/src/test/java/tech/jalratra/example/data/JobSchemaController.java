package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Creates or alters the tables of JobShape and the split JobPart.
 */
@Controller
public class JobSchemaController {
    /**
     * Answers what tableExist and columnExist saw before the table was created or altered.
     */
    public View build() {
        // Both checks run before createOrAlterSingleTable, so the answer shows the schema as it
        // was before this call changed it.
        boolean table = DbKit.tableExist(JobShape.class);
        boolean size = DbKit.columnExist(DbKit.getDataSource(JobShape.class), "job_shape", "size");
        DbKit.createOrAlterSingleTable(JobShape.class);
        return View.json("table", table, "size", size);
    }

    /**
     * Creates job_part_N and writes a row in it, then runs the pass over all single tables, which skips split domains.
     */
    public View split(int n) {
        // The table must exist before insertOne writes into job_part_N.
        DbKit.createOrAlterMultiTable(JobPart.class, n);
        JobPart part = new JobPart();
        part.name = "p" + n;
        // The row goes to the numbered table that tableName(JobPart.class, n) names, not to a
        // table named from the class alone.
        DbKit.insertOne(part, DbKit.tableName(JobPart.class, n));
        DbKit.createOrAlterAllSingleTable();
        return View.json("exist", DbKit.tableExist(JobPart.class, n), "id", part.id);
    }
}
