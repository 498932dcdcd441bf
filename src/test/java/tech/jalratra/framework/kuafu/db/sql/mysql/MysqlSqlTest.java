/*
 * Checks the exact statement text and argument array that Sql builds for each kind of clause.
 * Mysql, the executor and two domain classes are registered first, so that Sql.build(Class) can
 * read table and column metadata. check compares the text exactly, spacing included, and compares
 * the arguments as arrays, so their order and count matter.
 */
package tech.jalratra.framework.kuafu.db.sql.mysql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.jalratra.framework.kuafu.db.RuleDb;
import tech.jalratra.framework.kuafu.db.sql.Exp;
import tech.jalratra.framework.kuafu.db.sql.Sql;
import tech.jalratra.framework.kuafu.db.sql.SqlException;
import tech.jalratra.framework.kuafu.db.transaction.TransactionLevel;
import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.domain.DomainContext;
import tech.jalratra.framework.kuafu.domain.annotation.Column;
import tech.jalratra.framework.kuafu.domain.annotation.Domain;

/**
 * The statement text and argument order that Mysql builds for each kind of clause.
 */
class MysqlSqlTest {

    /**
     * The field order id, name, age, note is the order in which save lists the columns.
     */
    @Domain(tableName = "rule_thing")
    public static class Thing extends BaseDomain {
        @Column(isPrimary = true)
        private Integer id;
        private String name;
        private Integer age;
        private String note;
    }

    /**
     * label is declared before the primary id, and save lists the columns in that declared order.
     */
    @Domain(tableName = "rule_pair")
    public static class Pair extends BaseDomain {
        private String label;
        @Column(isPrimary = true)
        private Integer id;
    }

    @BeforeAll
    static void init() throws Exception {
        // RuleDb.init registers the main MYSQL source, and the domains must be registered before
        // Sql.build(Class) reads them.
        RuleDb.init();
        DomainContext.register(Thing.class);
        DomainContext.register(Pair.class);
    }

    /**
     * With no expected arguments the comparison is against an empty array, so getArgs must not
     * return null there.
     */
    private static void check(Sql sql, String statement, Serializable... args) {
        assertEquals(statement, sql.getStatement());
        assertArrayEquals(args, sql.getArgs());
    }

    @Test
    void selectsColumnsTablesAndAliases() {
        check(Sql.build("rule_t"), "select * from rule_t");
        check(Sql.build("rule_t").select("id,name"), "select id,name from rule_t");
        // Exp text is written inline, while the plain 5 becomes a placeholder; from takes the
        // alias first and prints it after the table.
        check(Sql.build().select(new Serializable[]{Exp.new_("count(*)"), 5}).from("u", "rule_t"),
                "select count(*),? from rule_t u", 5);
        // fromMultiTable takes table and alias pairs and joins them with commas.
        check(Sql.build().fromMultiTable("rule_a", "a", "rule_b", "b"), "select * from rule_a a,rule_b b");
        // selectWithout removes the listed columns from the domain's columns, with the space after
        // the comma allowed. Without a domain class there are no columns to list, so it throws.
        check(Sql.build(Thing.class).selectWithout("age, note"), "select id,name from rule_thing");
        assertThrows(SqlException.class, () -> Sql.build("rule_t").selectWithout("id"));
    }

    @Test
    void conditionsBindValuesInOrder() {
        // Conditions are joined with "and". The like forms wrap the value: like gives %x%,
        // likeLeft gives x% and likeRight gives %x. eq with null writes =null and binds nothing,
        // an Exp is written inline, an enum is bound by its name "NONE", and the where text goes
        // in as given with its own arguments, so its "or" is not bracketed.
        Sql sql = Sql.build("t").eq("a", 1).ueq("b", 2).gt("c", 3).gte("d", 4).lt("e", 5).lte("f", 6)
                .between("g", 7, 8).notBetween("h", 9, 10).like("i", "x").likeLeft("j", "x").likeRight("k", "x")
                .notLike("l", "y").in("m", 11, 12).notIn("n", 13).isNull("o").isNotNull("p")
                .eq("q", null).eq("r", Exp.new_("now()")).eq("s", TransactionLevel.NONE)
                .where("t=? or t=?", 14, 15).eq("u", 16, "v", 17);
        check(sql, "select * from t where a=? and b!=? and c>? and d>=? and e<? and f<=? and g between ? and ?"
                        + " and h not between ? and ? and i like ? and j like ? and k like ? and l not like ?"
                        + " and m in (?,?) and n not in (?) and o is null and p is not null and q=null and r=now()"
                        + " and s=? and t=? or t=? and u=? and v=?",
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, "%x%", "x%", "%x", "%y%", 11, 12, 13, "NONE", 14, 15, 16, 17);
        // the IfOk forms add nothing for a value that is not ok
        check(Sql.build("t").eqIfOk("a", 0).likeIfOk("b", " ").inIfOk("c").gtIfOk("d", 1), "select * from t where d>?", 1);
        // Three arguments leave the second column without a value, so eq throws.
        assertThrows(SqlException.class, () -> Sql.build("t").eq("a", 1, "b"));
    }

    @Test
    void orAndBracketsLinkConditions() {
        // or() changes only the next join; no brackets are added, so SQL precedence decides how
        // the conditions group.
        check(Sql.build("t").eq("a", 1).or().eq("b", 2).eq("c", 3), "select * from t where a=? or b=? and c=?", 1, 2, 3);
        check(Sql.build("t").bracketLeft().eq("a", 1).or().eq("b", 2).bracketRight().eq("c", 3),
                "select * from t where (a=? or b=?) and c=?", 1, 2, 3);
        check(Sql.build("t").eq("a", 1).bracketLeft().eq("b", 2).or().eq("c", 3).bracketRight(),
                "select * from t where a=? and (b=? or c=?)", 1, 2, 3);
        check(Sql.build("t").eq("a", 1).or().bracketLeft().eq("b", 2).eq("c", 3).bracketRight(),
                "select * from t where a=? or (b=? and c=?)", 1, 2, 3);
    }

    @Test
    void groupHavingOrderAndPage() {
        // page(3, 10) gives offset (3 - 1) * 10 = 20, written as limit 20,10.
        check(Sql.build("t").select("a,count(*)").gt("b", 1).group("a").having("count(*)>1").orderDesc("a").page(3, 10),
                "select a,count(*) from t where b>? group by a having count(*)>1 order by a desc limit 20,10", 1);
        // order and page replace what an earlier call set
        check(Sql.build("t").orderAsc("a").order("b", "asc", "c", "desc").page(1, 5).page(7),
                "select * from t order by b asc,c desc limit 7");
        // order with one argument gives a column without a direction, so it throws.
        assertThrows(SqlException.class, () -> Sql.build("t").order("a"));
    }

    @Test
    void joinsUnionsAndSubQueriesKeepArgumentsInStatementOrder() {
        // where given before from: the from sub-query's arguments still come first
        check(Sql.build().eq("b", 2).from("s", Sql.build("t").eq("a", 1)), "select * from (select * from t where a=?) s where b=?", 1, 2);
        // build(Sql) wraps the inner statement as a sub-query under the alias "this".
        check(Sql.build(Sql.build("t").eq("a", 1)).page(1), "select * from (select * from t where a=?) this limit 1", 1);
        // The join's sub-query argument 1 comes before the where argument 2, following the order
        // of the text.
        check(Sql.build().from("u", "rule_u").leftJoin(Sql.build("rule_r").eq("k", 1), "r", "u.rid=r.id")
                        .leftJoin("rule_g", "g", "g.id=u.gid").eq("u.x", 2),
                "select * from rule_u u left join (select * from rule_r where k=?) r on u.rid=r.id left join rule_g g on g.id=u.gid where u.x=?", 1, 2);
        // union keeps the inner statement's arguments, while unionAll takes raw text that has no
        // arguments.
        check(Sql.build("t").eq("x", 1).union(Sql.build("t2").eq("y", 2)).unionAll("select * from t3"),
                "select * from t where x=?  union select * from t2 where y=? union all select * from t3", 1, 2);
        // in with a Sql wraps it in parentheses, notIn with a String inserts it as raw text, and
        // eq with a Sql compares against a scalar sub-query. The arguments 3, 4, 5 and 6 follow
        // the order of the text.
        check(Sql.build("t").in("id", Sql.build("t2").select("tid").eq("c", 3)).notIn("id", "select 0")
                        .exists(Sql.build("t4").eq("d", 4)).notExists(Sql.build("t5").eq("e", 5)).eq("f", Sql.build("t6").select("max(f)").eq("g", 6)),
                "select * from t where id in (select tid from t2 where c=?) and id not in (select 0) and  exists (select * from t4 where d=?)"
                        + " and  not exists (select * from t5 where e=?) and f=(select max(f) from t6 where g=?)", 3, 4, 5, 6);
    }

    @Test
    void forUpdateEndsTheSelect() {
        // selectForUpdate appends "for update" after everything else, after the limit too.
        check(Sql.build("t").eq("id", 1).selectForUpdate(), "select * from t where id=? for update", 1);
        // The earlier update() is overridden: the last call decides that the statement is a
        // select.
        check(Sql.build("t").update().eq("id", 1).page(1).selectForUpdate("a"), "select a from t where id=? limit 1 for update", 1);
    }

    @Test
    void insertUpdateDeleteStatements() {
        // The insert quotes the table name in backquotes, and the Integer[] value is bound as the
        // joined text "3,4".
        check(Sql.build("rule_t").insert(new String[]{"a", "b"}, new Serializable[][]{{1, "x"}, {2, new Integer[]{3, 4}}}),
                "insert into `rule_t` (a,b) values (?,?),(?,?)", 1, "x", 2, "3,4");
        // A row of one value against two columns throws.
        assertThrows(SqlException.class, () -> Sql.build("rule_t").insert(new String[]{"a", "b"}, new Serializable[]{1}));
        // Inserting from a sub-query binds only the sub-query's arguments.
        check(Sql.build("rule_t").insert(new String[]{"a"}, Sql.build("rule_s").select("a").eq("c", 3)),
                "insert into `rule_t` (a) select a from rule_s where c=?", 3);
        // set given after where: the set arguments still come first; strings are escaped unless asked not to
        check(Sql.build("rule_t").eq("id", 9).set("a", 1, "b", null, "c", Exp.new_("c+1"), "d", "<x>").set(false, new Serializable[]{"e", "<y>"}).update(),
                "update rule_t set a=?,b=null,c=c+1,d=?,e=? where id=?", 1, "&lt;x&gt;", "<y>", 9);
        // buildUpdate with no set is refused when the text is asked for, not when it is built.
        assertThrows(SqlException.class, () -> Sql.buildUpdate("rule_t").eq("id", 1).getStatement());
        // A delete keeps order and limit; page(2) gives limit 2.
        check(Sql.buildDelete("rule_t").eq("id", 1).orderAsc("id").page(2), "delete from rule_t where id=? order by id asc limit 2", 1);
        Thing thing = new Thing();
        thing.name = "a<b";
        // setNull marks note for an explicit null. So the update part writes note=null, while the
        // unset age takes default and is left out of the update part.
        thing.setNull("note");
        Sql save = Sql.build(Thing.class).save(thing);
        // Asking for the text twice must give the same arguments, so a second build does not add
        // them again.
        for (int built = 0; built < 2; built++) {
            check(save, "insert into `rule_thing` (`id`,`name`,`age`,`note`) values (?,?,default,?)"
                    + " ON DUPLICATE KEY UPDATE name=values(name),note=null", null, "a&lt;b", null);
        }
        // an unset first column, and a save with nothing to update
        Pair pair = new Pair();
        // Only id is set, so label takes default. With nothing to update, the update part assigns
        // the first column to itself, which changes no value.
        pair.id = 3;
        check(Sql.build(Pair.class).save(pair), "insert into `rule_pair` (`label`,`id`) values (default,?)"
                + " ON DUPLICATE KEY UPDATE `label`=`label`", 3);
    }
}
