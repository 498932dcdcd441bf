/*
 * Keeps a process-wide registry of bean definitions keyed by class, with a per-class cache of the
 * fields to fill, and performs field injection. register stores one definition per class. getBean
 * asks the definition's BeanMode for a finished instance. inject fills each null, non-static,
 * non-final field whose declared type is itself registered, resolving it in injection mode so that
 * circular references receive early instances. checkDependencyIsAllOk is called back from
 * BeanDefinition.setState to decide whether a bean and the beans it holds can be marked OVER.
 */
package tech.jalratra.framework.kuafu.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import tech.jalratra.framework.kuafu.bean.annotation.NotInject;
import tech.jalratra.framework.kuafu.kits.ObjectKit;
import tech.jalratra.framework.kuafu.log.LOGGER;

/**
 * bean的上下文
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class BeanContext {
    // Keys are the exact classes passed to register, so a lookup by field type matches only these
    // keys and not subtypes.
    private static final ConcurrentHashMap<Class, BeanDefinition> beanLib = new ConcurrentHashMap<>();
    // Maps each declaring class to its injectable fields, already made accessible; an empty result
    // is stored as the shared empty list so the scan is not repeated.
    private static final ConcurrentHashMap<Class, List<Field>> fieldLib = new ConcurrentHashMap<>();

    /**
     * 注册一个以class标识的BeanDefinition
     *
     * @param beanClass      类，不能为接口
     * @param beanDefinition BeanDefinition
     * @return 注册成功的当前BeanDefinition对象
     */
    public static BeanDefinition register(Class beanClass, BeanDefinition beanDefinition) {
        // A class without a public no-arg constructor makes getConstructor throw
        // NoSuchMethodException, which is turned into the same BeanException.
        try {
            if (beanClass.getConstructor() == null) {
                throw new BeanException(beanClass.getName() + "没有定义无参构造器，无法注册为Bean");
            }
        } catch (NoSuchMethodException e) {
            throw new BeanException(beanClass.getName() + "没有定义无参构造器，无法注册为Bean");
        }
        // putIfAbsent makes the duplicate check and the insert one atomic step, so when two
        // threads register the same class only one succeeds and the other gets the exception.
        BeanDefinition definition = beanLib.putIfAbsent(beanClass, beanDefinition);
        if (definition != null) {
            throw new BeanException(beanClass.getName() + "已在BeanContext中注册过，无法重复注册");
        } else {
            LOGGER.trace("Bean【" + beanClass.getName() + "】注册成功");
        }
        return beanDefinition;
    }

    public static BeanDefinition getBeanDefinition(Class beanClass) {
        return beanLib.get(beanClass);
    }

    // Compares the name of every key and returns null if none match; if several classes share the
    // name, the last one met in iteration order wins.
    public static BeanDefinition getBeanDefinition(String beanClassName) {
        AtomicReference<BeanDefinition> rs = new AtomicReference<>();
        beanLib.keys().asIterator().forEachRemaining(item -> {
            if (item.getName().equals(beanClassName)) {
                rs.set(beanLib.get(item));
            }
        });
        return rs.get();
    }

    public static BeanDefinition[] getAllBeanDefinitions() {
        // Returns a snapshot array, so definitions registered later do not appear in it.
        return beanLib.values().toArray(new BeanDefinition[0]);
    }

    /**
     * 根据传入的接口或原类返回它的最终类的实例
     *
     * @param originalClass 接口或原类
     * @return 最终类的实例
     */
    public static <T> T getBean(Class<T> originalClass) {
        BeanDefinition definition = getBeanDefinition(originalClass);
        if (definition == null) {
            throw new BeanException(originalClass.getName() + "未注册为Bean，无法获取它的实例");
        }
        // injectNeed false sends a singleton down the path that waits until the bean and its
        // dependencies reach OVER, instead of returning an early instance.
        return ObjectKit.ifNotNull(definition.getBeanMode(), mode -> mode.getInstance(definition, false));
    }

    /**
     * 给实例赋值
     *
     * @param instance 要赋值的具体实例
     */
    public static <T> void inject(T instance, Class<T> clazz) {
        //先向父类声明的字段注入
        Class<? super T> superClass = clazz.getSuperclass();
        // Superclass fields are filled first; the recursion stops at Object, and each class in the
        // chain gets its own cache entry of declared fields.
        if (superClass != Object.class) {
            inject(instance, superClass);
        }
        //执行注入
        List<Field> needInjectFields = fieldLib.get(clazz);
        // On the first use of a class, its declared fields are scanned once and the result is
        // cached.
        if (needInjectFields == null) {
            needInjectFields = new ArrayList<>();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                //忽略static和final字段
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                boolean needInject = needInject(field);
                if (needInject) {
                    field.setAccessible(true);
                    needInjectFields.add(field);
                }
            }
            // If another thread cached a list in the meantime, that list is used instead, so every
            // caller works on the same stored list.
            List<Field> temp = fieldLib.putIfAbsent(clazz, needInjectFields.isEmpty() ? Collections.emptyList() : needInjectFields);
            if (temp != null) {
                needInjectFields = temp;
            }
        }
        for (Field field : needInjectFields) {
            try {
                // Only null fields are filled, so a value that is already set, for example by the
                // constructor, is kept.
                if (field.get(instance) == null) {
                    field.set(instance, getToInjectedBean(field.getType()));
                }
            } catch (Exception e) {
                throw new BeanException("为" + clazz + "实例的" + field.getName() + "字段赋值时发生异常", e);
            }
        }
    }

    /**
     * 根据传入的接口或原类返回它的最终类的实例
     *
     * @param originalClass 接口或原类
     * @return 最终类的实例
     */
    private static <T> T getToInjectedBean(Class<T> originalClass) {
        BeanDefinition definition = getBeanDefinition(originalClass);
        if (definition == null) {
            throw new BeanException(originalClass.getName() + "未注册为Bean，无法获取它的实例");
        }
        // injectNeed true lets a singleton that is still being built return its early instance,
        // which is how circular references close: when A injects B and B injects A, B gets the A
        // stored at INITING.
        return definition.getBeanMode().getInstance(definition, true);
    }

    /**
     * 判断字段是否需要注入
     *
     * @param field 字段
     * @return 是否需要注入
     */
    private static boolean needInject(Field field) {
        if (field.isAnnotationPresent(NotInject.class)) {
            return false;
        }
        // Only a field whose declared type is registered at scan time qualifies; registering that
        // type later leaves a cached list unchanged until updateDependClasses runs.
        return beanLib.containsKey(field.getType());
    }

    /**
     * 检查一个Bean的依赖字段是否全部就绪
     *
     * @return 是否全部就绪
     */
    protected static boolean checkDependencyIsAllOk(Class originClass) {
        // Called from BeanDefinition.setState(OVER) while the caller is TRY_OVER. Each dependency
        // is asked to reach OVER, which recurses through the graph. For A→B→A: A goes TRY_OVER,
        // then B goes TRY_OVER, B's check finds A at TRY_OVER and gets true, B becomes OVER, and
        // then A becomes OVER.
        List<Field> fields = fieldLib.get(originClass);
        boolean allOver = true;
        // The loop does not stop at the first failure, so every dependency still gets its attempt
        // to finish.
        for (Field field : fields) {
            BeanDefinition beanDefinition = getBeanDefinition(field.getType());
            if (!beanDefinition.setState(BeanState.OVER)) {
                allOver = false;
            }
        }
        return allOver;
    }

    /**
     * 注销一个类
     *
     * @param clazz 即将注销的类
     */
    public static void unRegister(Class clazz) {
        LOGGER.warn("即将注销Bean类{}", clazz);
        // The definition and its cached field list are dropped together, so a later register and
        // inject of this class start from a fresh scan.
        beanLib.remove(clazz);
        fieldLib.remove(clazz);
    }

    /**
     * 更新一个Bean依赖的所有字段列表
     *
     * @param dependedClass 要更新的Bean
     */
    public static void updateDependClasses(Class dependedClass) {
        if (!beanLib.containsKey(dependedClass)) {
            return;
        }
        // The cache is dropped before rescanning so that a field whose type was registered after
        // the first scan is picked up.
        fieldLib.remove(dependedClass);
        List<Field> needInjectFields = new ArrayList<>();
        Field[] fields = dependedClass.getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            //忽略static和final字段
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            boolean needInject = needInject(field);
            if (needInject) {
                field.setAccessible(true);
                needInjectFields.add(field);
            }
        }
        // putIfAbsent keeps any list that a concurrent inject cached between the remove above and
        // this line.
        fieldLib.putIfAbsent(dependedClass, needInjectFields.isEmpty() ? Collections.emptyList() : needInjectFields);
    }
}
