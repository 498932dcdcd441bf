package tech.jalratra.framework.kuafu.controller.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * web路由，用于标注在控制器方法上
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Route {

	/**
	 * 配置路由的path
	 * @return path
	 */
	String value();
}
