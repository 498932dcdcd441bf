/*
 * A service wrapped by WebOuterEnhancer and WebInnerEnhancer, whose hooks record their steps in
 * the request trace. Its methods cover a normal return, a thrown exception and an assertion on the
 * input.
 */
package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.enhance.annotation.Enhance;
import tech.jalratra.framework.kuafu.kits.AssertKit;
import tech.jalratra.framework.kuafu.service.Result;
import tech.jalratra.framework.kuafu.service.State;
import tech.jalratra.framework.kuafu.service.annotation.Service;

/**
 * A service wrapped by two enhancers.
 */
@Service
@Enhance({WebOuterEnhancer.class, WebInnerEnhancer.class})
public class WebEnhancedService {
    public String echo(String v) {
        // Notes "call" from inside the body, so the trace shows where the body runs relative to
        // the hooks.
        WebOuterEnhancer.note("call");
        return v;
    }

    // Always throws, to drive the exception hooks.
    public String boom() {
        throw new IllegalStateException("boom");
    }

    public Result check(String v) {
        // AssertKit checks v before any Result is built.
        AssertKit.notBlank(v, "v is blank");
        return new Result(State.SUCCESS, v);
    }
}
