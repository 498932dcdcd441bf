/*
 * Reports as JSON flags how the bean container filled the fields of this controller, WebSingle and
 * WebPeer, and when WebLazy gets built.
 */
package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Reports how its injected beans were built.
 */
@Controller("/w/beans")
public class WebBeansController {
    /**
     * check reports whether both of these were injected.
     */
    private WebSingle single;
    private WebMulti multi;

    public View check() {
        // multiton needs two lookups to differ, and this controller's copy to differ from
        // WebSingle's. cycle holds when WebSingle and WebPeer each got the other.
        return View.json("injected", single.peer != null && multi != null,
                "singleton", BeanContext.getBean(WebSingle.class) == single,
                "multiton", BeanContext.getBean(WebMulti.class) != BeanContext.getBean(WebMulti.class)
                        && single.multi != multi,
                "notInject", single.skipped == null,
                "cycle", single.peer.single == single);
    }

    /**
     * Reads WebLazy's count before and after its first lookup. WebEager's constructor keys BUILT
     * by getClass(), so WebLazy instances are counted apart from WebEager ones.
     */
    public View lazy() {
        Integer before = WebEager.BUILT.get(WebLazy.class);
        BeanContext.getBean(WebLazy.class);
        return View.json("eager", WebEager.BUILT.get(WebEager.class), "lazyBefore", before,
                "lazyAfter", WebEager.BUILT.get(WebLazy.class));
    }
}
