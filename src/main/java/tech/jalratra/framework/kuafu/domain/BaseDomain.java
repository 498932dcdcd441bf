/*
 * Abstract base for domain classes that records which property names a caller wants set to null,
 * kept in a temporary column excluded from JSON.
 */
package tech.jalratra.framework.kuafu.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import tech.jalratra.framework.kuafu.domain.annotation.Column;
import tech.jalratra.framework.kuafu.domain.annotation.Domain;

@Domain
public abstract class BaseDomain implements Serializable {

    @Column(isTemp = true)
    @JsonIgnore
    protected String[] nullColumns;

    /**
     * 设置为null的属性集合
     */
    public void setNull(String... columns) {
        // Replaces any earlier list instead of adding to it; calling with no arguments stores an
        // empty array.
        this.nullColumns = columns;
    }

    public String[] getNullColumns() {
        return nullColumns;
    }

}
