/*
 * Container annotation for repeated Enhance declarations. The compiler gathers stacked Enhance
 * annotations into its value array, and its retention, target and inheritance match Enhance, as
 * Java requires of a repeatable container.
 */
package tech.jalratra.framework.kuafu.enhance.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Enhances {
    Enhance[] value() default {};
}
