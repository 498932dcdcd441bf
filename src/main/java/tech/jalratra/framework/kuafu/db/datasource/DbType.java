/*
 * Lists supported database types and maps a name to one case-insensitively, giving null for a
 * blank name and DbException for an unknown one.
 */
package tech.jalratra.framework.kuafu.db.datasource;

import tech.jalratra.framework.kuafu.db.DbException;
import tech.jalratra.framework.kuafu.kits.StringKit;

public enum DbType {
    MYSQL;

    public static DbType getByName(String name){
        if(StringKit.isBlank(name)){
            return null;
        }
        try{
            return DbType.valueOf(name.toUpperCase());
        }catch (Exception e){
            throw new DbException("暂时不支持"+name+"数据源");
        }
    }
}
