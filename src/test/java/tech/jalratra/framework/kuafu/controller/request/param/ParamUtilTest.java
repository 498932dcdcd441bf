/*
 * Checks how request values are bound to a method parameter by nested names. Each raw name is
 * grouped under ParamUtil.clean of that name, and each value is split on '|'. ParamUtil.compose
 * then binds one group to a parameter of action, using a ParamDefinition built from reflection.
 * The tests cover the naming rule of clean, POJO, list, map and array binding with index gaps,
 * primitive defaults when nothing is sent, and a POJO with a raw Map field that cannot be
 * analysed.
 */
package tech.jalratra.framework.kuafu.controller.request.param;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Binding of request parameters by nested names, grouped by their cleaned name as KuafuRequest does.
 */
class ParamUtilTest {

    /**
     * One target for every shape of nesting: a plain field, a primitive, a nested object, an
     * array, a list of objects and a map with Integer values.
     */
    public static class User {
        String name;
        int age;
        Address addr;
        String[] tags;
        List<Item> items;
        Map<String, Integer> scores;
    }

    public static class Address {
        String city;
    }

    public static class Item {
        Long id;
        String title;
    }

    /**
     * The raw Map field has no key or value types, which is what makes the class impossible to
     * analyse.
     */
    public static class Untyped {
        String name;
        @SuppressWarnings("rawtypes")
        Map map;
    }

    /**
     * This method exists only so that a Parameter of type Untyped can be reflected.
     */
    public void untypedAction(Untyped untyped) {
    }

    /**
     * The action whose parameters are bound.
     */
    public void action(User user, List<Item> items, Map<String, Item> map, int[] ids, int count, boolean flag, Integer boxed) {
    }

    /**
     * Binds the named parameter of action from raw request names and values (name, value, name, value...).
     */
    private static Object bind(String param, String... raw) throws Exception {
        // Each group key maps to the entries whose names clean to it; LinkedHashMap keeps the
        // order in which they were sent.
        Map<String, List<Map.Entry<String, String[]>>> groups = new LinkedHashMap<>();
        for (int i = 0; i < raw.length; i += 2) {
            // Example: "user.tags", "a|b" is stored under "user" as the entry ("user.tags",
            // ["a","b"]). The pipe is escaped because split takes a regex, and a value without a
            // pipe becomes a one-element array.
            groups.computeIfAbsent(ParamUtil.clean(raw[i]), k -> new ArrayList<>()).add(Map.entry(raw[i], raw[i + 1].split("\\|")));
        }
        // The parameter types must match action's signature exactly, or getMethod throws
        // NoSuchMethodException.
        Method method = ParamUtilTest.class.getMethod("action", User.class, List.class, Map.class, int[].class, int.class, boolean.class, Integer.class);
        for (Parameter parameter : method.getParameters()) {
            // getName returns the source names only when compiled with -parameters; otherwise
            // names are arg0, arg1 and so on, and nothing matches.
            if (parameter.getName().equals(param)) {
                // groups.get gives null when no raw name cleans to this parameter, so compose is
                // handed null for a parameter that was not sent.
                return ParamUtil.compose(new ParamDefinition(parameter), groups.get(param));
            }
        }
        throw new IllegalArgumentException(param);
    }

    @Test
    void aPojoThatCannotBeAnalysedFailsEveryTime() throws Exception {
        Parameter parameter = ParamUtilTest.class.getMethod("untypedAction", Untyped.class).getParameters()[0];
        // Constructing a second time must throw as well, so a failed analysis is never remembered
        // as a usable definition.
        assertThrows(RuntimeException.class, () -> new ParamDefinition(parameter));
        assertThrows(RuntimeException.class, () -> new ParamDefinition(parameter));
    }

    @Test
    void cleanKeepsTheFirstPlainSegment() {
        // Leading separators are skipped and reading stops at the next one. So "[0].id" yields
        // "0", and ".[]", which has only separators, yields the empty string.
        assertEquals("name", ParamUtil.clean(".name[0]"));
        assertEquals("items", ParamUtil.clean("items[0].id"));
        assertEquals("0", ParamUtil.clean("[0].id"));
        assertEquals("key", ParamUtil.clean("]key.x"));
        assertEquals("", ParamUtil.clean(".[]"));
    }

    @Test
    void pojoBindsNestedFieldsListsMapsAndArrays() throws Exception {
        // "other.name" cleans to "other", so it falls into another group and never reaches user.
        User user = (User) bind("user", "user.name", "alice", "user.age", "30", "user.addr.city", "Rome", "user.tags", "a|b",
                "user.items[1].id", "7", "user.items[1].title", "t", "user.scores.math", "90", "other.name", "x");
        assertEquals("alice", user.name);
        assertEquals(30, user.age);
        assertEquals("Rome", user.addr.city);
        assertArrayEquals(new String[]{"a", "b"}, user.tags);
        // Only index 1 was sent, so the list grows to size 2 with null at index 0.
        assertEquals(2, user.items.size());
        assertNull(user.items.get(0));
        assertEquals(7L, user.items.get(1).id);
        assertEquals("t", user.items.get(1).title);
        // "90" is converted to Integer according to the value type of the Map<String, Integer>
        // field.
        assertEquals(Map.of("math", 90), user.scores);
    }

    @Test
    void listMapAndArrayParameters() throws Exception {
        // Indexes 0 and 2 give size 3, with null filling the gap at 1.
        List<Item> items = (List<Item>) bind("items", "items[0].id", "1", "items[0].title", "x", "items[2].id", "3");
        assertEquals(3, items.size());
        assertEquals(1L, items.get(0).id);
        assertEquals("x", items.get(0).title);
        assertNull(items.get(1));
        assertEquals(3L, items.get(2).id);
        // The dotted form and the bracketed form both address map keys, and the two k2 entries
        // merge into one Item.
        Map<String, Item> map = (Map<String, Item>) bind("map", "map.k1.title", "x", "map[k2].id", "5", "map[k2][title]", "y");
        assertEquals("x", map.get("k1").title);
        assertEquals(5L, map.get("k2").id);
        assertEquals("y", map.get("k2").title);
        // "1|2|3" is split into three values, each converted to int.
        assertArrayEquals(new int[]{1, 2, 3}, (int[]) bind("ids", "ids", "1|2|3"));
    }

    @Test
    void plainValuesConvertAndPrimitivesDefaultWhenAbsent() throws Exception {
        assertEquals(5, bind("count", "count", "5"));
        assertEquals(true, bind("flag", "flag", "true"));
        // With no values sent, the primitive int gets 0 and the boolean gets false, while Integer
        // and the POJO get null.
        assertEquals(0, bind("count"));
        assertEquals(false, bind("flag"));
        assertNull(bind("boxed"));
        assertNull(bind("user"));
    }
}
