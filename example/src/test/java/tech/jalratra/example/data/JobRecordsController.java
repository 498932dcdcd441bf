/*
 * Routes that run DbKit and JobItemService record operations on job_item in fixed sequences. They
 * answer ids, counts or names so tests can check both the responses and the rows left behind.
 * Inserts read generated ids back from the objects passed in. The update, delete and read routes
 * first look rows up by name through the service, so they need rows named a, b and c to exist.
 */
package tech.jalratra.example.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.sql.Pager;
import tech.jalratra.framework.kuafu.db.sql.Sql;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Record operations of DbKit and BaseService on job_item; the tests check the rows they leave.
 */
@Controller
public class JobRecordsController {
    /**
     * Assigned nowhere in this class, yet the add, update, delete and read routes call it.
     */
    private JobItemService service;

    static String names(List<JobItem> items) {
        return items.stream().map(item -> item.name).collect(Collectors.joining(","));
    }

    public View add(String name, int qty) {
        JobItem item = JobItem.of(name, qty);
        // Answers both the returned id and the row fetched by item.id, so a test can see that the
        // two agree.
        Object id = DbKit.insertOne(item);
        return View.json("id", id, "item", service.getById(item.id));
    }

    public View inserts() {
        List<JobItem> batch = Arrays.asList(JobItem.of("b", 2), JobItem.of("c", 3));
        DbKit.insertBatch(batch);
        JobItem dup = JobItem.of("b", 9);
        JobItem fresh = JobItem.of("d", null);
        // insertOneIfNotExist compares only the name column, so dup clashes with the batch row b
        // despite its qty of 9, while d is new. dupId and freshId show whether each object
        // received an id.
        return View.json("b", batch.get(0).id, "c", batch.get(1).id,
                "dup", DbKit.insertOneIfNotExist(dup, new String[]{"name"}), "dupId", dup.id,
                "fresh", DbKit.insertOneIfNotExist(fresh, new String[]{"name"}), "freshId", fresh.id);
    }

    public View save() {
        JobItem x = JobItem.of("x", 1);
        DbKit.saveOne(x);
        JobItem y = new JobItem();
        // y carries x's id, so this saveOne targets x's row.
        y.id = x.id;
        y.name = "y";
        DbKit.saveOne(y);
        JobItem z = JobItem.of("z", 2);
        JobItem w = new JobItem();
        w.id = x.id;
        w.qty = 5;
        // z has no id and w has x's id, so one batch mixes a new row with x's row.
        DbKit.saveBatch(Arrays.asList(z, w));
        return View.json("x", x.id, "z", z.id, "w", w.id);
    }

    public View update() {
        JobItem a = service.getOne(new Serializable[]{"name", "a"});
        a.qty = 10;
        // The note is cleared only on the object here, while for b below setNull names the column
        // explicitly.
        a.note = null;
        DbKit.updateOne(a);
        JobItem b = service.getOne(new Serializable[]{"name", "b"});
        b.setNull("note");
        DbKit.updateOne(b);
        JobItem c = service.getOne(new Serializable[]{"name", "c"});
        // updateById sets qty to 30 in the table while the object c still holds its old qty. The
        // batch below then writes 31.
        service.updateById(c.id, new Serializable[]{"qty", 30});
        a.qty = 11;
        c.qty = 31;
        DbKit.updateBatch(Arrays.asList(a, c));
        // Touches every row with qty above 20 after the batch, which includes c at 31 but not a at
        // 11.
        DbKit.update(service.newSql().set("note", "big").gt("qty", 20));
        return View.text("ok");
    }

    public View delete() {
        int one = DbKit.delOne(service.getOne(new Serializable[]{"name", "a"}));
        JobItem b = service.getOne(new Serializable[]{"name", "b"});
        int byId = service.delById(b.id);
        // Sum of three delete counts: the row a, the row b by id, and every row named c.
        return View.json("deleted", one + byId + DbKit.del(service.newSql().eq("name", "c")));
    }

    public View read() {
        // Ordered by id so the page's rows do not depend on the database's natural order.
        Pager<JobItem> page = DbKit.getListByPage(service.newSql().orderAsc("id"), 2, 2);
        JobItem a = service.getOne(new Serializable[]{"name", "a"});
        JobItem found = service.getById(a.id);
        // existExceptSelf leaves a's own row out of the check, so it is true only if another row
        // is also named a. existExceptOther asks about qty 1 among rows not named b.
        return View.json("byId", found.name, "list", names(service.getList(new Serializable[]{"qty", 2})),
                "page", names(page.getList()), "total", page.getTotalCount(),
                "count", DbKit.getCount(service.newSql().gt("qty", 2)),
                "sum", DbKit.getSum("qty", service.newSql()),
                "column", DbKit.getColumn(service.newSql().select("max(name)"), String.class),
                "exist", service.checkExist(new Serializable[]{"name", "a"}),
                "existExceptSelf", service.checkExistExcept(new Serializable[]{"name", "a"}, "id", a.id),
                "existExceptOther", service.checkExistExcept(new Serializable[]{"qty", 1}, "name", "b"));
    }

    public View xss() {
        JobItem item = JobItem.of("<b>'x'", 1);
        item.raw = "<b>";
        DbKit.insertOne(item);
        // The note is written through a built update so both the insert path and the Sql update
        // path see markup. raw is the one column with xss handling off.
        DbKit.update(Sql.build(JobItem.class).set("note", "<i>").eq("id", item.id));
        return View.json("id", item.id);
    }
}
