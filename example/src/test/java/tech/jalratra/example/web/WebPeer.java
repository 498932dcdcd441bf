package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;

/**
 * Depends on WebSingle, which depends on it.
 */
@Bean
public class WebPeer {
    /**
     * Injected with the WebSingle that holds this peer, which WebBeansController checks as
     * "cycle".
     */
    WebSingle single;
}
