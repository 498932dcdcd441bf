/*
 * Runtime-retained type annotation carrying one required double value.
 */
package tech.jalratra.framework.kuafu.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Priority {
    double value();
}
