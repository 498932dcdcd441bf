/*
 * The kind of entity a Domain annotation describes; TABLE is the default for Domain.type.
 */
package tech.jalratra.framework.kuafu.domain.annotation;

public enum DomainType {
    TABLE,

    VIEW
}
