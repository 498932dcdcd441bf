/*
 * Base for services bound to one domain type. The constructor finds the domain class from the
 * generic declaration by reflection. Every query, update and SQL helper then checks that it was
 * found and hands it to the static DbKit or Sql helpers. The Result factories build responses
 * tagged SUCCESS, FAIL or WARN. The @Service and @Enhance annotations mark subclasses for
 * component handling with TransactionEnhancer.
 */
package tech.jalratra.framework.kuafu.service;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.sql.Sql;
import tech.jalratra.framework.kuafu.db.transaction.TransactionEnhancer;
import tech.jalratra.framework.kuafu.domain.BaseDomain;
import tech.jalratra.framework.kuafu.enhance.annotation.Enhance;
import tech.jalratra.framework.kuafu.service.annotation.Service;

@Service
@Enhance(TransactionEnhancer.class)
public abstract class BaseService<T extends BaseDomain> extends DbKit {

    /**
     * Null until the constructor resolves it; each data method below throws NullPointerException
     * with DOMAIN_NOTSET while it is still null.
     */
    protected volatile Class<T> domainClass = null;

    public static final String DOMAIN_NOTSET = "未指定DomainClass,请检查继承的BaseService上是否声明泛型Domain类";


    /**
     * Walks up from the runtime class's parent and takes the first type argument of the first
     * parameterized generic superclass it meets. For example, if that parent is declared as
     * extending BaseService<User>, domainClass becomes User. If the walk reaches the top with no
     * parameterized superclass, domainClass stays null.
     */
    public BaseService() {
        /**
         * 通过反射获得T的Class对象
         */
        Class superClass = getClass().getSuperclass();
        do {
            Type type = superClass.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                // Only the first type argument is read, so the domain type must be the first
                // generic parameter; the cast is unchecked.
                domainClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
                break;
            } else {
                superClass = superClass.getSuperclass();
            }
        } while (superClass != null);
    }


    /**
     * Shared instances with no data or message; ERROR carries State.FAIL.
     */
    public static final Result SUCCESS = new Result(State.SUCCESS);
    public static final Result ERROR = new Result(State.FAIL);

    public Result success(Object data) {
        return new Result(State.SUCCESS, data);
    }

    public Result success(Object data, String msg) {
        return new Result(State.SUCCESS, data, msg);
    }

    public Result fail(String msg) {
        return new Result(State.FAIL, msg);
    }

    public Result fail(Object data, String msg) {
        return new Result(State.FAIL, data, msg);
    }

    public Result warn(String msg) {
        return new Result(State.WARN, msg);
    }

    public Result warn(Object data, String msg) {
        return new Result(State.WARN, data, msg);
    }


    public String tableName() {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return DbKit.tableName(domainClass);
    }

    public String tableName(Serializable... args) {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return DbKit.tableName(domainClass, args);
    }

    public Sql newSql() {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return Sql.build(domainClass);
    }

    public Sql newSql(Serializable... args) {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return Sql.build(domainClass, args);
    }

    /**
     * The method's own <T> hides the class's T, so the caller's target type decides the result
     * type, with no check against domainClass.
     */
    public <T> T getOne(Serializable[] colAndValues) {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return DbKit.getOne(domainClass, colAndValues);
    }

    public <T> T getById(Serializable id) {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return DbKit.getById(domainClass, id);
    }

    public <T> List<T> getList(Serializable[] colAndValues) {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return DbKit.getList(domainClass, colAndValues);
    }

    public boolean checkExist(Serializable[] colAndValues) {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return DbKit.checkExist(domainClass, colAndValues);
    }

    /**
     * Unlike the lookups above, this method and the two below resolve the data source and table
     * name here from domainClass, through DbKit's getDataSource and tableName, before calling the
     * lower-level DbKit overloads.
     */
    public boolean checkExistExcept(Serializable[] colAndValues, String exceptColumn, Serializable exceptValue) {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return DbKit.checkExistExcept(getDataSource(domainClass), tableName(domainClass), colAndValues, exceptColumn, exceptValue);
    }

    public int updateById(Serializable id, Serializable[] colAndValues) {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return DbKit.updateById(getDataSource(domainClass), tableName(domainClass), id, colAndValues);
    }

    public int delById(Serializable id) {
        if (domainClass == null) {
            throw new NullPointerException(DOMAIN_NOTSET);
        }
        return DbKit.delById(getDataSource(domainClass), tableName(domainClass), id);
    }

}
