package tech.jalratra.framework.kuafu.controller.request.param;

import tech.jalratra.framework.kuafu.component.Component;
import tech.jalratra.framework.kuafu.controller.request.KuafuRequest;

/**
 * <p> 自定义的 Action 方法参数解析器，优先于框架的参数解析 </p>
 *
 */
@Component
public interface IRequestParamResolver {

    /**
     * 是否由该解析器解析这个参数
     *
     * @param definition 参数定义
     * @return 是否支持
     */
    boolean supports(ParamDefinition definition);

    /**
     * 从请求中解析参数值
     *
     * @param definition 参数定义
     * @param request    当前请求
     * @return 参数值
     */
    Object resolve(ParamDefinition definition, KuafuRequest request);
}
