package tech.jalratra.framework.kuafu.controller.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明一个控制器的action是用来处理文件上传
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Upload {

	/**
	 * 配置上传文件路径，路径地址是写在配置文件中，这里只是需要配置配置项key
	 * @return 配置项key
	 */
	String savePath() default "";

	/**
	 * 属性用于限制上传总的大小 (Kb)
	 * @return 上传内容总大小 (Kb)
	 */
	long totalMaxSize() default 0;
	
	/**
	 * 属性用于限制上传的单个文件大小 (Kb)
	 * @return 单个文件大小 (Kb)
	 */
	long singleMaxSize() default 0;
}
