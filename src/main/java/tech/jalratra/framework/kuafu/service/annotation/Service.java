/*
 * Runtime-visible marker for service types; @Inherited carries it to subclasses of an annotated
 * class, and @Component makes it a component marker.
 */
package tech.jalratra.framework.kuafu.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tech.jalratra.framework.kuafu.component.Component;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Component
public @interface Service {
}
