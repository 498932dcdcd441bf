/*
 * Defines how a definition becomes an instance: SINGLETON builds one shared instance under a
 * per-class lock, and MULTITON builds and injects a new one on every call. A singleton has two
 * paths. The plain lookup waits until the bean and its dependencies reach OVER. The injection
 * lookup returns an instance as soon as one exists, so circular dependencies can close. Both paths
 * build through createSinglonInstance, which stores the instance and marks it INITING before
 * injecting its fields.
 */
package tech.jalratra.framework.kuafu.bean;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiFunction;

/**
 * 实例模式
 */
public enum BeanMode {
    /**
     * injectNeed false comes from BeanContext.getBean, and true comes from field injection.
     */
    SINGLETON((definition, injectNeed) -> {
        if (!injectNeed) {
            return normallySingleton(definition);
        } else
            return injectSingleton(definition);
    }),
    MULTITON((definition, injectNeed) -> {
        try {
            // Needs an accessible no-arg constructor on the final class, while fields are injected
            // according to the original class.
            Object t = definition.getFinalClass().newInstance();
            BeanContext.inject(t, definition.getOriginalClass());
            // OVER is only reachable from READY: once injected, the definition is marked READY
            // and then OVER, which also finishes the singletons it holds and lets a singleton
            // that holds it finish.
            definition.setState(BeanState.READY);
            definition.setState(BeanState.OVER);
            return t;
        } catch (Exception e) {
            throw new BeanException("实例化" + definition.getOriginalClass() + "时发生异常", e);
        }
    });
    //单例锁池，key为类字节码，value为锁
    private static final ConcurrentHashMap<Class, ReentrantLock> beanLock = new ConcurrentHashMap<>();
    //实例化方法
    private BiFunction<BeanDefinition, Boolean, Object> instantiationFunction;

    private static Object normallySingleton(BeanDefinition definition) {
        // Fast path without locking once the bean has finished.
        if (definition.getState() == BeanState.OVER && definition.getInstance() != null) {
            return definition.getInstance();
        }
        // Uses one lock per original class, so different beans are built in parallel while callers
        // for the same bean queue here.
        ReentrantLock lock = beanLock.computeIfAbsent(definition.getOriginalClass(), k -> new ReentrantLock());
        try {
            lock.lock();
            // Returns the existing instance if another path has already brought the bean to READY.
            Object instance = createSinglonInstance(definition);
            long timer = System.currentTimeMillis();
            // Polls for up to 5000 ms. OVER fails while any dependency cannot finish, for example
            // one still INITING on another thread, and each failure puts this bean back to READY
            // for the next try.
            while (!definition.setState(BeanState.OVER)) {
                if ((System.currentTimeMillis() - timer) >= 5000) {
                    throw new BeanException("5s内未完成" + definition.getOriginalClass() + "的实例化，请检查程序");
                }
                Thread.sleep(0, 100);
            }
            return instance;
        } catch (Exception e) {
            // Runtime exceptions, including the timeout BeanException, pass through unchanged;
            // checked ones, such as InterruptedException from the sleep, are wrapped.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BeanException("实例化" + definition.getOriginalClass() + "时发生异常", e);
        } finally {
            lock.unlock();
            beanLock.remove(definition.getOriginalClass());
        }
    }

    private static Object injectSingleton(BeanDefinition definition) {
        //实例已创建且已进入实例化流程时直接返回，用于处理循环依赖
        if (definition.getState().getValue() >= BeanState.INITING.getValue() && definition.getInstance() != null) {
            return definition.getInstance();
        }
        ReentrantLock lock = beanLock.computeIfAbsent(definition.getOriginalClass(), k -> new ReentrantLock());
        boolean success = false;
        try {
            // tryLock never blocks, so a thread injecting a bean that another thread is building
            // does not wait on that thread's lock.
            success = lock.tryLock();
            if (success) {
                return createSinglonInstance(definition);
            } else {
                // Example: thread X holds the lock and has marked the bean INITING; thread Y fails
                // tryLock, its COOPERATING call succeeds, and Y gets X's instance, whose fields
                // may still be filling. If X has not reached INITING, the state is NOT_INIT,
                // setState returns false, and Y retries after 1 ms.
                if (!definition.setState(BeanState.COOPERATING)) {
                    //其他线程尚未开始实例化，稍后重试
                    Thread.sleep(1);
                    return injectSingleton(definition);
                } else {
                    return definition.getInstance();
                }
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BeanException("实例化" + definition.getOriginalClass() + "时发生异常", e);
        } finally {
            // Only the holder removes the entry; a thread that failed tryLock must not drop the
            // holder's lock, or a later caller would build the same singleton beside it.
            if (success) {
                lock.unlock();
                beanLock.remove(definition.getOriginalClass());
            }
        }
    }

    BeanMode(BiFunction<BeanDefinition, Boolean, Object> function) {
        this.instantiationFunction = function;
    }

    /**
     * 获取Bean实例
     *
     * @param definition Bean定义
     * @return T 类型的实例
     */
    protected <T> T getInstance(BeanDefinition definition, Boolean injectNeed) {
        // This is an unchecked cast, so the caller's T must match the class that is actually
        // instantiated.
        return (T) instantiationFunction.apply(definition, injectNeed);
    }

    /**
     * 创建单例
     *
     * @param definition Bean定义
     * @return Bean实例
     */
    private static <T> T createSinglonInstance(BeanDefinition definition) {
        Class<T> originalClass = definition.getOriginalClass();
        // READY or later: the instance was already built, e.g. during another bean's injection.
        if (definition.getState().getValue() >= BeanState.READY.getValue()) {
            return (T) definition.getInstance();
        }
        try {
            // The instance is stored and marked INITING before inject runs, so a circular lookup
            // through injectSingleton finds this instance instead of creating a second one.
            T t = (T) definition.getFinalClass().newInstance();
            definition.setInstance(t);
            definition.setState(BeanState.INITING);
            //继续处理依赖
            BeanContext.inject(t, originalClass);
            // The bean becomes READY only after all its fields are filled; the caller later sets
            // OVER through the dependency check.
            definition.setState(BeanState.READY);
            return t;
        } catch (Exception e) {
            definition.setState(BeanState.NOT_INIT);
            throw new BeanException("实例化" + definition.getOriginalClass() + "时发生异常", e);
        }
    }
}
