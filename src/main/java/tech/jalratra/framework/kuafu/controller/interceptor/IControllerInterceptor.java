package tech.jalratra.framework.kuafu.controller.interceptor;

import tech.jalratra.framework.kuafu.component.Component;
import tech.jalratra.framework.kuafu.controller.action.ActionInvoker;
import tech.jalratra.framework.kuafu.view.View;

/**
 * 控制器拦截器
 *
 */
@Component
public interface IControllerInterceptor {

	/**
	 * 拦截器拦截方法，如果能够产生view，就返回view，表示拦截了，否则返回null，放行，请求继续进行
	 * @param invoker action调用者
	 * @return view
	 */
	View intercept(ActionInvoker invoker);
	
}
