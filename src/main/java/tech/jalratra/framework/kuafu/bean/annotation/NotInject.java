/*
 * Runtime-retained marker annotation placed on fields; it carries no members.
 */
package tech.jalratra.framework.kuafu.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface NotInject {
}
