/*
 * Runtime method annotation that TransactionEnhancer reads to pick the transaction level; setting
 * NONE makes the enhancer skip opening a transaction.
 */
package tech.jalratra.framework.kuafu.db.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事务标注
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Transaction {
    TransactionLevel level() default TransactionLevel.DEFAULT;
}
