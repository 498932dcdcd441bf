package tech.jalratra.framework.kuafu.controller.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tech.jalratra.framework.kuafu.component.Component;

/**
 * web控制器注解
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Component
public @interface Controller {
	
	/**
	 * 为控制器取一个名字
	 * @return 控制器名字
	 */
	String value() default "";

}
