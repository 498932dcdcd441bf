/*
 * Choices for Column.generateFrom, whose default is DEFAULT; the constants carry no behavior of
 * their own.
 */
package tech.jalratra.framework.kuafu.domain.annotation;

public enum GenerateFrom {
    DEFAULT,//非自动生成的，这个值就是为了缺省属性值而设

    SIGNED, //开发人员手动设置的

    AUTOINCREMENT,//mysql自增型，数据库返回，要求主键是number类型是[BIGINT,DECIMAL,INT,SMALLINT,MEDIUMINT,TINYINT]

    UUID,//算法生成
    SNOWFLAKE,//雪花算法

}
