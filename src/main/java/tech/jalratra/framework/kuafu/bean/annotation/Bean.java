package tech.jalratra.framework.kuafu.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tech.jalratra.framework.kuafu.bean.BeanMode;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
@Inherited
public @interface Bean {

    /**
     * The bean is loaded at the time of injection/construction, the default is initialized when the application starts
     * 
     * @return
     */
    boolean lazyInit() default false;

    // Defaults to SINGLETON when no mode is given.
    BeanMode mode() default BeanMode.SINGLETON;

    String remark() default "";
}
