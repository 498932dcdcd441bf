package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;

/**
 * Built only when first asked for.
 */
@Bean(lazyInit = true)
public class WebLazy extends WebEager {
}
