/*
 * Supplies any parameter named wClient from the X-W-Client request header, prefixed with
 * "header:".
 */
package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.controller.request.KuafuRequest;
import tech.jalratra.framework.kuafu.controller.request.param.IRequestParamResolver;
import tech.jalratra.framework.kuafu.controller.request.param.ParamDefinition;

/**
 * Resolves parameters named wClient from the X-W-Client header.
 */
public class WebClientResolver implements IRequestParamResolver {
    @Override
    public boolean supports(ParamDefinition definition) {
        // Matches by parameter name alone, so a wClient parameter in any action goes through this
        // resolver.
        return "wClient".equals(definition.getName());
    }

    @Override
    public Object resolve(ParamDefinition definition, KuafuRequest request) {
        // Example: the header X-W-Client: m yields "header:m", and the prefix shows where the
        // value came from.
        return "header:" + request.getHeader("X-W-Client");
    }
}
