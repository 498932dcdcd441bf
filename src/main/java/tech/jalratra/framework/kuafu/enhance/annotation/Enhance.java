/*
 * Runtime, inherited type annotation naming the IEnhancer classes to apply to a class or
 * interface. Because it is repeatable, several Enhance annotations can be stacked on one type and
 * are stored in an Enhances container.
 */
package tech.jalratra.framework.kuafu.enhance.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tech.jalratra.framework.kuafu.enhance.hancer.IEnhancer;

/**
 * 拦截增强,声明在类（接口）上
 * 
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Repeatable(Enhances.class)
public @interface Enhance {
    Class<? extends IEnhancer>[] value();
}
