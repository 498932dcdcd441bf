/*
 * Echoes bound parameters back so tests can see how requests become method arguments. It covers
 * simple values and arrays, nested objects, lists and maps, a URL position, session and cookie
 * values, and a value from a custom resolver.
 */
package tech.jalratra.example.web;

import java.util.List;
import java.util.Map;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.controller.annotation.Cookie;
import tech.jalratra.framework.kuafu.controller.annotation.Session;
import tech.jalratra.framework.kuafu.controller.annotation.UrlParamIndex;
import tech.jalratra.framework.kuafu.controller.session.SessionKit;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Routes of the parameter binding tests; each echoes what it was given as JSON.
 */
@Controller("/w/bind")
public class WebBindController {
    /**
     * Covers a string, primitive int and boolean, and a long array in one call.
     */
    public View values(String name, int age, long[] ids, boolean flag) {
        return View.json("name", name, "age", age, "ids", ids, "flag", flag);
    }

    /**
     * person binds as one object, items as a list of Item, and map as String keys to Integer
     * values.
     */
    public View nested(Person person, List<Item> items, Map<String, Integer> map) {
        return View.json("person", person, "items", items, "map", map);
    }

    /**
     * id comes from URL parameter position 0, not from a named parameter.
     */
    public View path(@UrlParamIndex(0) long id) {
        return View.json("id", id);
    }

    public View session(String v) {
        SessionKit.setAttribute("wv", v);
        return View.text("ok");
    }

    /**
     * s is the session attribute wv and c is the cookie wc.
     */
    public View who(@Session("wv") String s, @Cookie("wc") String c) {
        return View.json("s", s, "c", c);
    }

    /**
     * wClient is resolved by WebClientResolver from a header, not from the query.
     */
    public View client(String wClient) {
        return View.text(wClient);
    }

    /**
     * Bound as one nested object in nested.
     */
    public static class Person {
        public String name;
        public int age;
    }

    /**
     * One element of the items list in nested.
     */
    public static class Item {
        public long id;
        public String tag;
    }
}
