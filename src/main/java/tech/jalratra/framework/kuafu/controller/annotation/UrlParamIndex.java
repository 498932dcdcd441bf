package tech.jalratra.framework.kuafu.controller.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解用来修饰控制器方法参数，参数会取访问路径上的变量依次注入
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface UrlParamIndex {

    /**
     * 获取访问路径上的变量的位置，路由path之后的第一段索引为0
     * @return 访问路径上的变量的位置
     */
    int value();
}
