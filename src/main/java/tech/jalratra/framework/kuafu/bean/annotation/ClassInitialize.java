/*
 * Runtime-retained marker annotation for types; it declares no members.
 */
package tech.jalratra.framework.kuafu.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface ClassInitialize {

}
