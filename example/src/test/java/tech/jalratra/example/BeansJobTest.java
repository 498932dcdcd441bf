package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The beans of web.WebBeansController (WebSingle, WebPeer, WebMulti, WebEager, WebLazy).
 */
class BeansJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @Test
    void beansAreInjectedByTheirModes() throws Exception {
        // a @Service and a MULTITON @Bean in the controller; a circular pair; a @NotInject field
        assertEquals("{\"injected\":true,\"singleton\":true,\"multiton\":true,\"notInject\":true,\"cycle\":true}",
                ExampleServer.get("/w/beans/check").body());
    }

    @Test
    void eagerBeanIsBuiltAtBootLazyOnFirstUse() throws Exception {
        // eager is 1 already from boot. lazy is null until the route first uses it, then 1.
        assertEquals("{\"eager\":1,\"lazyBefore\":null,\"lazyAfter\":1}", ExampleServer.get("/w/beans/lazy").body());
    }
}
