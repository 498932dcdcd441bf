/*
 * Holds the table-level description of one domain class: table name, data source, charset,
 * comment, key definitions, and its columns in the order they were added. The constructor reads
 * the class's Domain annotation, and columns are then registered one at a time through addColumn.
 * Only code in the same package can set the auto-increment column. Primary-key lookups take the
 * first PRIMARY key definition and resolve its column names through the column map, so columns
 * need to be added before those lookups. Collection getters return copies, so callers cannot
 * change internal state through them.
 */
package tech.jalratra.framework.kuafu.domain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tech.jalratra.framework.kuafu.domain.annotation.Domain;
import tech.jalratra.framework.kuafu.domain.annotation.DomainType;
import tech.jalratra.framework.kuafu.domain.annotation.Key;
import tech.jalratra.framework.kuafu.domain.annotation.KeyType;

public class DomainDefinition {
    private String dataSource;
    private DomainType type;
    private boolean isSplit;
    private String splitRule;
    private String tableName;
    private Class domainClass;
    private String charset;
    private String comment;
    private List<KeyDefinition> keys;
    /**
     * LinkedHashMap keeps columns in the order they were added; a second column with the same name
     * replaces the first but keeps the first one's position.
     */
    private Map<String, ColumnDefinition> columnMap = new LinkedHashMap();
    private String autoIncrementColumn;

    public DomainDefinition(Class clazz) {
        this.domainClass = clazz;
        Domain domainAnnoation = (Domain) domainClass.getAnnotation(Domain.class);
        // A class without @Domain is rejected with DomainException before any other field is set.
        if (domainAnnoation == null) {
            throw new DomainException(clazz.getName() + "未检测到@Domain注解，无法在DomainContext中注册");
        }
        // An empty tableName falls back to the lower-cased simple class name, so UserInfo gives
        // "userinfo".
        if ("".equals(domainAnnoation.tableName())) {
            this.tableName = clazz.getSimpleName().toLowerCase();
        } else {
            this.tableName = domainAnnoation.tableName();
        }

        this.dataSource = domainAnnoation.dataSource();
        this.type = domainAnnoation.type();
        this.charset = domainAnnoation.charset();
        this.comment = domainAnnoation.comment();
        // A name containing "*" marks a split table; the raw pattern is kept as splitRule and also
        // stays in tableName.
        if (tableName.contains("*")) {
            this.isSplit = true;
            this.splitRule = tableName;
        }
        if (domainAnnoation.keys().length > 0) {
            for (Key key : domainAnnoation.keys()) {
                this.addKey(new KeyDefinition(key));
            }
        }
    }

    public void addColumn(ColumnDefinition columnDefinition) {
        columnMap.put(columnDefinition.getName(), columnDefinition);
    }

    public void addKey(KeyDefinition keyDefinition) {
        // Created on first use, so keys stays null when the annotation declares no keys.
        if (keys == null) {
            this.keys = new ArrayList();
        }
        this.keys.add(keyDefinition);
    }

    public boolean getIsSplit() {
        return isSplit;
    }

    public String getSplitRule() {
        return splitRule;
    }

    public String getTableName() {
        return tableName;
    }

    public Class getDomainClass() {
        return domainClass;
    }

    public String getCharset() {
        return charset;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns the columns of the first PRIMARY key found, or null when there is none, including
     * when no keys exist at all.
     */
    public String[] getPrimaryKeyColumns() {
        for (KeyDefinition key : getKeys()) {
            if (key.getType() == KeyType.PRIMARY) {
                return key.getColumns();
            }
        }
        return null;
    }

    public Field[] getPrimaryKeyFields() {
        String[] columnNames = getPrimaryKeyColumns();
        if (columnNames == null || columnNames.length == 0) {
            return null;
        } else {
            Field[] fields = new Field[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                String columnName = columnNames[i];
                // Lookup is by column name, so each primary-key column must already be in the
                // column map; for an unknown name get returns null and getField throws
                // NullPointerException.
                fields[i] = this.columnMap.get(columnName).getField();
            }
            return fields;
        }
    }

    public ColumnDefinition[] getPrimaryKeyColDefinitions() {
        String[] columnNames = getPrimaryKeyColumns();
        if (columnNames == null || columnNames.length == 0) {
            return null;
        } else {
            ColumnDefinition[] fields = new ColumnDefinition[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                String columnName = columnNames[i];
                // Unlike getPrimaryKeyFields, an unknown name here just leaves a null entry in the
                // array.
                fields[i] = this.columnMap.get(columnName);
            }
            return fields;
        }
    }

    public List<KeyDefinition> getKeys() {
        // Returns a fresh list on each call, or the shared immutable empty list when no keys were
        // added.
        return keys == null ? Collections.emptyList() : new ArrayList(keys);
    }

    public Map<String, ColumnDefinition> getColumnMap() {
        return new LinkedHashMap(this.columnMap);
    }

    public ColumnDefinition getColumn(String columnName) {
        return this.columnMap.get(columnName);
    }

    public List<ColumnDefinition> getNormalColumnList() {
        List<ColumnDefinition> normalCols = new ArrayList<>();
        // Drops temporary columns and keeps registration order; getAllColumnList keeps them.
        this.columnMap.values().forEach(item -> {
            if (!item.getIsTemp()) {
                normalCols.add(item);
            }
        });
        return normalCols;
    }

    public List<ColumnDefinition> getAllColumnList() {
        return new ArrayList<>(this.columnMap.values());
    }

    public DomainType getType() {
        return type;
    }

    /**
     * 获取自增长主键的字段名
     */
    public String getAutoIncrementColumn() {
        // Stays null until code in this package calls setAutoIncrementColumn.
        return autoIncrementColumn;
    }

    void setAutoIncrementColumn(String autoIncrementColumn) {
        this.autoIncrementColumn = autoIncrementColumn;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Overrides the data source read from the Domain annotation.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
