/*
 * Runs Sql builder statements against the job_item rows and answers with the names or rows each
 * one yields. Every query starts from q(), a builder for JobItem, and most are read through names,
 * which runs DbKit.getList. byId adds an id ordering so answers do not depend on the database's
 * row order. write changes the rows, so the read routes give the traced results only while the
 * four rows are as listed.
 */
package tech.jalratra.example.data;

import java.io.Serializable;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.sql.Exp;
import tech.jalratra.framework.kuafu.db.sql.Sql;
import tech.jalratra.framework.kuafu.kits.Kv;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Sql builder statements run through DbKit on the job_item rows (name: qty, note) ann: 1, bob; anna: 2;
 * bob: 3, nan; nan: 4.
 */
@Controller
public class JobSqlController {
    /**
     * Builds a fresh Sql on each call, so the conditions of one query in where never reach the
     * next.
     */
    private static Sql q() {
        return Sql.build(JobItem.class);
    }

    /**
     * The names of the rows the query selects, in its order.
     */
    private static String names(Sql sql) {
        return JobRecordsController.names(DbKit.getList(sql));
    }

    /**
     * Sorts by id ascending, giving a fixed order for comparing answers.
     */
    private static String byId(Sql sql) {
        return names(sql.orderAsc("id"));
    }

    /**
     * Example: find(1, 2) keeps qty above 1 (anna, bob, nan), sorts by qty 4, 3, 2 and takes page
     * 1 of size 2, giving nan, bob.
     */
    public View find(int min, int size) {
        return View.text(names(q().gt("qty", min).orderDesc("qty").page(1, size)));
    }

    /**
     * Each key shows one condition. For example, gt 2 gives bob, nan; between 2 and 3 gives anna,
     * bob; in 1, 3 gives ann, bob; isNull on note gives anna, nan. In brackets, qty > 1 is joined
     * to the bracketed or, so ann (qty 1) drops out and only nan remains.
     */
    public View where() {
        return View.json("eq", byId(q().eq("qty", 2)), "ueq", byId(q().ueq("qty", 2)),
                "gt", byId(q().gt("qty", 2)), "gte", byId(q().gte("qty", 2)),
                "lt", byId(q().lt("qty", 2)), "lte", byId(q().lte("qty", 2)),
                "between", byId(q().between("qty", 2, 3)), "notBetween", byId(q().notBetween("qty", 2, 3)),
                "like", byId(q().like("name", "an")), "likeLeft", byId(q().likeLeft("name", "an")),
                "likeRight", byId(q().likeRight("name", "an")), "notLike", byId(q().notLike("name", "an")),
                "in", byId(q().in("qty", 1, 3)), "notIn", byId(q().notIn("qty", 1, 3)),
                "isNull", byId(q().isNull("note")), "isNotNull", byId(q().isNotNull("note")),
                "eqIfOk", byId(q().eqIfOk("qty", 0)),
                "or", byId(q().eq("name", "ann").or().eq("name", "nan")),
                "brackets", byId(q().gt("qty", 1).bracketLeft().eq("name", "ann").or().eq("name", "nan").bracketRight()));
    }

    /**
     * page2 sorts by qty and takes the second page of two, giving bob, nan. In group, ann, bob and
     * nan form the length-3 group with count 3 and min qty 1, and 3 > 1 keeps it. anna alone has
     * count 1 against min 2, so that group is dropped. Kv rows carry the computed len and n.
     */
    public View shape() {
        return View.json("page2", names(q().orderAsc("qty").page(2, 2)),
                "group", DbKit.getList(q().select("length(name) as len, count(*) as n").group("length(name)")
                        .having("count(*) > min(qty)").setDomainClass(Kv.class)));
    }

    /**
     * join pairs each row with the row its note names: ann gets 3 (bob), bob gets 4 (nan), and the
     * others get none. union gives ann, nan; unionAll keeps ann twice. The in subquery yields only
     * 2, because nan's 4 fails lt 4, so the answer is anna. from keeps t.qty < 4 of the qty > 1
     * rows, giving anna, bob. exists keeps rows that have a row one qty higher: ann, anna, bob.
     */
    public View join() {
        return View.json("join", DbKit.getList(Sql.build().from("i", "job_item").select("i.name, p.qty as next")
                        .leftJoin("job_item", "p", "p.name = i.note").orderAsc("i.qty").setDomainClass(Kv.class)),
                "union", names(q().select("name").eq("qty", 1).union(q().select("name").eq("qty", 4))),
                "unionAll", names(q().select("name").eq("qty", 1).unionAll(q().select("name").eq("qty", 1))),
                "in", byId(q().gt("qty", 1).in("qty", Sql.build("job_item").select("qty").isNull("note").lt("qty", 4))),
                "from", names(Sql.build(q().gt("qty", 1), "t").lt("t.qty", 4).orderAsc("t.id").setDomainClass(JobItem.class)),
                "exists", names(Sql.build().from("o", "job_item").select("o.name")
                        .exists(Sql.build().from("i", "job_item").where("i.qty = o.qty + ?", 1))
                        .orderAsc("o.id").setDomainClass(JobItem.class)));
    }

    /**
     * The order matters: the delete counts on the update having doubled nan's qty from 4 to 8.
     */
    public View write() {
        // ueq excludes anna (qty 2). Exp makes qty + qty an SQL expression, so each matched row
        // doubles its own qty; ann goes from 1 to 2 and nan from 4 to 8.
        int updated = DbKit.update(q().set("note", "u", "qty", Exp.new_("qty + qty")).like("name", "an").ueq("qty", 2));
        // Copies the bob row as a new row named concat(name, qty), that is bob3, with qty 5, so
        // inserted is 1.
        int inserted = DbKit.insert("job_item", new String[]{"name", "qty"}, Sql.build("job_item")
                .select(new Serializable[]{Exp.new_("concat(name, qty)"), 5}).eq("name", "bob"));
        // Removes bob, and nan with its qty of 8, so deleted is 2; bob3 matches neither condition.
        int deleted = DbKit.del(q().eq("name", "bob").or().gt("qty", 7));
        return View.json("updated", updated, "inserted", inserted, "deleted", deleted);
    }
}
