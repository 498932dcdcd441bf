/*
 * Base of every response an action returns: subclasses implement render, which writes to the
 * request and response that ActionContext holds when render runs. Static factories build the
 * concrete views: dispatch, JSP and FreeMarker forwards, redirects, JSON wrapping a Result with a
 * State, plain text, and StreamView downloads and images. fail returns JSON or an error-page
 * forward depending on whether the request is Ajax.
 */
package tech.jalratra.framework.kuafu.view;

import java.io.File;
import java.io.InputStream;

import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.controller.request.KuafuRequest;
import tech.jalratra.framework.kuafu.controller.response.KuafuResponse;
import tech.jalratra.framework.kuafu.kits.Kv;
import tech.jalratra.framework.kuafu.service.Result;
import tech.jalratra.framework.kuafu.service.State;
import tech.jalratra.framework.kuafu.view.freemarker.FtlView;

public abstract class View {

    public abstract void render();


    public static View fail(String msg) {
        return fail(msg, null);
    }

    /**
     * Ajax requests get a FAIL Result as JSON. Other requests get msg and data as request
     * attributes and are forwarded to the page configured under system.server.errorPages.500.
     */
    public static View fail(String msg, Object data) {
        if (ActionContext.getRequest().isAjaxRequest()) {
            return View.jsonFail(data, msg);
        } else {
            ActionContext.getRequest().setAttribute("msg", msg);
            ActionContext.getRequest().setAttribute("data", data);
            String errorPage = AppConfig.getAsString("system.server.errorPages.500");
            // A dispatcher path is relative to the context root, so no context path is joined on;
            // "500.jsp" becomes "/500.jsp".
            if (!errorPage.startsWith("/")) {
                errorPage = "/" + errorPage;
            }
            return View.dispatch(errorPage);
        }

    }

    /**
     * 补全路径开头的 / 和结尾的 .jsp 后缀
     */
    public static JspView jspView(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith(".jsp")) {
            path = path + ".jsp";
        }
        return new JspView(path);
    }


    /**
     * Same normalisation as jspView but with .ftl: "user/list" becomes "/user/list.ftl", while
     * "/a.ftl" is left as is.
     */
    public static FtlView ftlView(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith(".ftl")) {
            path = path + ".ftl";
        }
        return new FtlView(path);
    }

    public static DispatchView dispatch(String path) {
        return new DispatchView(path);
    }

    public static RedirectView redirect(String path) {
        return new RedirectView(path);
    }

    public static JSONView json(Object data) {
        return new JSONView(data);
    }

    /**
     * With several arguments the varargs form is chosen and the arguments go through Kv.of as keys
     * and values, e.g. json("id", 1). A single non-array argument picks json(Object) instead.
     */
    public static JSONView json(Object... keyAndValues) {
        return new JSONView(Kv.of(keyAndValues));
    }

    public static JSONView jsonResult(Result result) {
        return new JSONView(result);
    }

    public static JSONView jsonSuccess() {
        return jsonResult(new Result(State.SUCCESS));
    }

    /**
     * Passes an explicit null message, using the three-argument Result constructor.
     */
    public static View jsonSuccess(Object data) {
        return jsonResult(new Result(State.SUCCESS, data, null));
    }

    public static View jsonSuccess(Object data, String msg) {
        return jsonResult(new Result(State.SUCCESS, data, msg));
    }

    public static View jsonFail(String msg) {
        return jsonResult(new Result(State.FAIL, msg));
    }

    public static View jsonFail(Object data, String msg) {
        return jsonResult(new Result(State.FAIL, data, msg));
    }

    public static View jsonWarn(String msg) {
        return jsonResult(new Result(State.WARN, msg));
    }

    public static View jsonWarn(Object data, String msg) {
        return jsonResult(new Result(State.WARN, data, msg));
    }


    public static TextView text(String content) {
        return new TextView(content);
    }


    /**
     * Sets one header pair: for example, fileName "a.txt" gives content-disposition
     * "attachment;fileName=a.txt". The name is used as given.
     */
    public static View download(String fileName, byte[] bytes) {
        return new StreamView(bytes, "content-disposition", "attachment;fileName=" + fileName);
    }

    public static View download(String fileName, InputStream is) {
        return new StreamView(is, "content-disposition", "attachment;fileName=" + fileName);
    }

    public static View download(String fileName, File file) {
        return new StreamView(file, "content-disposition", "attachment;fileName=" + fileName);
    }

    public static View download(String fileName, String path) {
        return new StreamView(path, "content-disposition", "attachment;fileName=" + fileName);
    }

    public static View image(InputStream is) {
        return new StreamView(is, "content-type", "image/*", "Cache-Control", "no-cache", "Pragma", "no-cache", "Expires", "-1");
    }

    public static View image(byte[] bytes) {
        return new StreamView(bytes, "content-type", "image/*", "Cache-Control", "no-cache", "Pragma", "no-cache", "Expires", "-1");
    }

    /**
     * Read from ActionContext at each call rather than stored, so a view uses whatever request
     * ActionContext holds when render runs.
     */
    public KuafuRequest getRequest() {
        return ActionContext.getRequest();
    }

    public KuafuResponse getResponse() {
        return ActionContext.getResponse();
    }

}
