/*
 * Wraps a servlet response and keeps the response it was built with, which getOriginalResponse
 * returns even if the wrapper's target is later replaced.
 */
package tech.jalratra.framework.kuafu.controller.response;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Kuafu对HttpServletResponse的包装类
 */
public class KuafuResponse extends HttpServletResponseWrapper {
    private HttpServletResponse originalResponse;

    public KuafuResponse(HttpServletResponse response) {
        super(response);
        originalResponse = response;
    }

    public HttpServletResponse getOriginalResponse(){
        return originalResponse;
    }

}
