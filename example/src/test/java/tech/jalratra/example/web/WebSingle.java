package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.bean.annotation.NotInject;
import tech.jalratra.framework.kuafu.service.annotation.Service;

/**
 * A singleton service that WebPeer depends on in turn.
 */
@Service
public class WebSingle {
    WebPeer peer;
    WebMulti multi;
    /**
     * Must stay null, because WebBeansController's notInject check expects skipped == null.
     */
    @NotInject
    WebMulti skipped;
}
