/*
 * Runtime class-level annotation describing a table or view entity: its data source name, table
 * name, storage engine, charset, comment and composite index definitions. Because it is
 * @Inherited, subclasses of an annotated class see the same annotation.
 */
package tech.jalratra.framework.kuafu.domain.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表实体类标注
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Domain {
    String dataSource() default "";//数据源名称

    DomainType type() default DomainType.TABLE;

    String tableName() default "";//表名不能与SQL关键字同名

    String engine() default "innodb";

    String charset() default "utf8mb4";

    String comment() default "";

    // Empty by default, meaning no composite indexes are declared.
    Key[] keys() default {};
}
