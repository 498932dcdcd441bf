/*
 * Runs one matched request. Each interceptor bean, in InterceptorContext order, may short-circuit
 * by returning a view. Otherwise the content type declared on the controller class is applied,
 * every declared parameter is resolved from the request, and the method is invoked on the
 * controller bean. Parameter sources are tried in a fixed order: a custom resolver, a URL path
 * slot, a session attribute, a cookie, the JSON body, then the ordinary request parameters.
 * Interceptors receive this invoker and reach the action through getAction.
 */
package tech.jalratra.framework.kuafu.controller.action;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import javax.servlet.http.Cookie;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.controller.annotation.ContentType;
import tech.jalratra.framework.kuafu.controller.interceptor.IControllerInterceptor;
import tech.jalratra.framework.kuafu.controller.interceptor.InterceptorContext;
import tech.jalratra.framework.kuafu.controller.request.KuafuRequest;
import tech.jalratra.framework.kuafu.controller.request.param.IRequestParamResolver;
import tech.jalratra.framework.kuafu.controller.request.param.ParamDefinition;
import tech.jalratra.framework.kuafu.controller.request.param.ParamType;
import tech.jalratra.framework.kuafu.controller.request.param.ParamUtil;
import tech.jalratra.framework.kuafu.controller.request.param.ParamValueResolverContext;
import tech.jalratra.framework.kuafu.controller.session.SessionKit;
import tech.jalratra.framework.kuafu.kits.JSONKit;
import tech.jalratra.framework.kuafu.kits.StringKit;
import tech.jalratra.framework.kuafu.view.View;

/**
 * action的调用者：执行拦截器，解析参数，调用控制器方法
 */
public class ActionInvoker {

    /**
     * 本次调用的action
     */
    private final Action action;

    public ActionInvoker(Action action) {
        this.action = action;
    }

    /**
     * 执行拦截器和控制器方法。拦截器按优先级执行，第一个返回的非null view结束本次请求
     *
     * @return 要渲染的view
     * @throws Exception 控制器方法抛出的异常原样抛出
     */
    public View invoke() throws Exception {
        // Interceptor beans are fetched again on every call, so interceptors registered or removed
        // later take effect on the next request.
        for (IControllerInterceptor interceptor : InterceptorContext.getInterceptors()) {
            View view = interceptor.intercept(this);
            if (view != null) {
                return view;
            }
        }
        Method method = action.getRoute().getMethod();
        // The annotation is read from the class that declares the method.
        Class controllerClass = method.getDeclaringClass();
        ContentType contentType = (ContentType) controllerClass.getAnnotation(ContentType.class);
        if (contentType != null) {
            // The annotation's values are joined with ';'. For values text/html and charset=UTF-8
            // the header becomes text/html;charset=UTF-8.
            action.getResponse().setContentType(String.join(";", contentType.value()));
        }
        ParamDefinition[] definitions = action.getRoute().getParamDefinitions();
        // Arguments are resolved in declaration order, one per ParamDefinition that the route
        // built.
        Object[] args = new Object[definitions.length];
        for (int i = 0; i < definitions.length; i++) {
            args[i] = resolveParamValue(definitions[i]);
        }
        try {
            // The controller instance comes from BeanContext on each call. A method returning void
            // yields a null view.
            return (View) method.invoke(BeanContext.getBean(controllerClass), args);
        } catch (InvocationTargetException e) {
            // The controller's own exception propagates, not the reflection wrapper.
            Throwable cause = e.getTargetException();
            // An Error cannot pass through the Exception cast below, so it is rethrown separately.
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw (Exception) cause;
        }
    }

    /**
     * 解析一个参数的值
     *
     * @param definition 参数定义
     * @return 参数值
     */
    private Object resolveParamValue(ParamDefinition definition) {
        KuafuRequest request = action.getRequest();
        Parameter parameter = definition.getParameter();
        // A custom resolver wins over every built-in source. Resolver beans are asked through
        // supports for every parameter of every request.
        IRequestParamResolver resolver = ParamValueResolverContext.getResolver(definition);
        if (resolver != null) {
            return resolver.resolve(definition, request);
        }
        // -1 marks a parameter that is not bound to a URL path position.
        if (definition.getUrlParamIndex() != -1) {
            // The value stored under that index is converted from text to the parameter's declared
            // type, so a path value 42 becomes an int for an int parameter.
            return StringKit.convert(request.getUrlParameterMap().get(definition.getUrlParamIndex()), parameter.getType());
        }
        if (definition.getSessionAttrName() != null) {
            // Session values are returned as stored, with no type conversion.
            return SessionKit.getAttribute(definition.getSessionAttrName());
        }
        if (definition.getCookieAttrName() != null) {
            // The cookie text is converted to the parameter type. getCookieValue supplies null
            // when no cookie has that name.
            return StringKit.convert(getCookieValue(request, definition.getCookieAttrName()), parameter.getType());
        }
        // For JSON requests, named parameters come only from the parsed body, with no fall-back to
        // ordinary parameters.
        if (request.isJSONRequest()) {
            JsonNode node = request.getJSONParameterMap().get(definition.getName());
            if (node == null) {
                // An absent JSON field yields the type's default: 0 for int, false for boolean,
                // null for object types.
                return ParamType.getDefaultValue(parameter.getType());
            }
            // The generic parameter type is used, so a List<User> parameter binds as a list of
            // User rather than a list of maps.
            return JSONKit.toObject(node, JSONKit.getTypeFactory().constructType(parameter.getParameterizedType()));
        }
        // Form and query values are looked up by parameter name and shaped by ParamUtil.compose
        // according to the definition.
        return ParamUtil.compose(definition, request.getCommonParameterMap().get(definition.getName()));
    }

    /**
     * 获取请求中指定名称的cookie值，没有时返回null
     *
     * @param request 请求
     * @param name    cookie名称
     * @return cookie值
     */
    private String getCookieValue(KuafuRequest request, String name) {
        // getCookies can return null when the request carries no cookies, hence the check.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Names must match exactly, and if a name repeats, the first matching cookie wins.
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * 获取本次调用的action，供拦截器使用
     *
     * @return action
     */
    public Action getAction() {
        return action;
    }
}
