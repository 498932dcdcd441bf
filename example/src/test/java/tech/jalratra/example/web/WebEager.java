package tech.jalratra.example.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;

/**
 * Counts the instances built of it and of its subclasses; nothing injects it.
 */
@Bean
public class WebEager {
    static final Map<Class<?>, Integer> BUILT = new ConcurrentHashMap<>();

    public WebEager() {
        // getClass() counts the runtime class, so a WebLazy build counts under WebLazy, not under
        // WebEager.
        BUILT.merge(getClass(), 1, Integer::sum);
    }
}
