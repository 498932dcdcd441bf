/*
 * Holds the named data source definitions registered at startup and tracks which one is the main
 * source. Registration validates a definition, updates the main source, stores the definition
 * under its name once, and registers its close with ShutdownRegistry. A domain class is resolved
 * to a source name through its domain definition, falling back to the main source when none is
 * set.
 */
package tech.jalratra.framework.kuafu.db.datasource;

import java.util.concurrent.ConcurrentHashMap;

import tech.jalratra.framework.kuafu.db.DbException;
import tech.jalratra.framework.kuafu.domain.DomainContext;
import tech.jalratra.framework.kuafu.domain.DomainDefinition;
import tech.jalratra.framework.kuafu.kits.StringKit;
import tech.jalratra.framework.kuafu.log.LOGGER;
import tech.jalratra.framework.kuafu.shutdown.ShutdownRegistry;

public class DataSourceContext {
    private final static ConcurrentHashMap<String, DataSourceDefinition> dataSources=new ConcurrentHashMap<>();
    /**
     * Name of the main source; null until the first registration.
     */
    private static String mainSourceKey;

    public static String getMainSourceName(){
        return mainSourceKey;
    }

    public static String getDomainSourceName(Class domainClass){
        DomainDefinition domain= DomainContext.getDomainDefinition(domainClass);
        if(domain==null){
            throw new RuntimeException(domainClass+"未注册为Domain");
        }
        String dataSource=domain.getDataSource();
        // A blank data source name on the domain means the main source name, which is still null
        // before any registration.
        if(StringKit.isBlank(dataSource)){
            return getMainSourceName();
        }
        return dataSource;
    }

    public static DataSourceDefinition register(DataSourceDefinition definition){
        if(StringKit.isBlank(definition.getName())){
            throw  new DbException("数据源定义未配置name（为数据源起的名字），注册失败");
        }else if(definition.getDataSource()==null){
            throw new DbException("数据源定义未配置datasource，注册失败");
        }else if(definition.getDbType()==null){
            throw new DbException("数据源定义未配置数据库类型，注册失败");
        }
        // The first definition becomes main; a later one takes over only when its isMain flag is
        // set, so after a, then b marked main, then c unmarked, b is main.
        if(dataSources.size()==0){  //第一个数据源注册为主DataSource
            mainSourceKey=definition.getName();
        }else if(definition.getIsMain()){
            mainSourceKey=definition.getName();
        }
        DataSourceDefinition temp=dataSources.putIfAbsent(definition.getName(),definition);
        if(temp!=null){
            throw new DbException("名为"+definition.getName()+"的DataSource已在DataSourceContext中注册，注册失败");
        }
        LOGGER.infoTitle("启动：注册name为"+definition.getName()+"的数据源");
        // The callback captures this definition so it is closed when the registry runs its
        // shutdown callbacks.
        ShutdownRegistry.register(()->definition.close());
        return definition;
    }

    public static DataSourceDefinition getDataSource(String name){
        DataSourceDefinition definition=dataSources.get(name);
        if(definition==null){
            throw new DbException("未注册名为"+name+"的数据源");
        }
        return definition;
    }

    public static DataSourceDefinition getMainDataSource(){
        if(mainSourceKey==null){
            LOGGER.warn("未配置主数据源");
            return null;
        }else{
            return dataSources.get(mainSourceKey);
        }

    }


}
