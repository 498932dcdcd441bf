package tech.jalratra.framework.kuafu.controller.request.param;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import tech.jalratra.framework.kuafu.controller.annotation.Cookie;
import tech.jalratra.framework.kuafu.controller.annotation.Session;
import tech.jalratra.framework.kuafu.controller.annotation.UrlParamIndex;
import tech.jalratra.framework.kuafu.kits.StringKit;

/**
 * <p> Action 方法参数类的封装 </p>
 *
 */
public class ParamDefinition {

    /**
     * 参数类型及对应的特征缓存，用于加快复杂类型的解析速度
     */
    private static final ConcurrentHashMap<Type, ParamDefinition.ParamFeature[]> TYPE_FEATURES = new ConcurrentHashMap<>();

    /**
     * 参数名称
     */
    private String name;

    /**
     * 参数顺序位置
     */
    private int urlParamIndex = -1;

    /**
     * Session 属性名
     */
    private String sessionAttrName;

    /**
     * Cookie 属性名
     */
    private String cookieAttrName;

    /**
     * 反射参数对象
     */
    private Parameter parameter;

    /**
     * 参数特征
     */
    private ParamFeature paramFeature;

    /**
     * 构造方法，接收方法参数反射对象，并进行解析
     *
     * @param param 需要解析的方法参数反射对象
     */
    public ParamDefinition(Parameter param) {
        this.parameter = param;
        resolveParam();
    }

    /**
     * 解析参数特征
     */
    private void resolveParam() {
        // 将参数名称设置
        this.name = parameter.getName();
        // 检测是否为 URL 参数，并设置对应的属性
        UrlParamIndex index;
        // Only one binding source is recorded, with precedence UrlParamIndex, then Session, then
        // Cookie; a parameter carrying several keeps just the first. Without UrlParamIndex,
        // urlParamIndex stays -1, which marks a parameter not taken from the URL.
        if ((index = parameter.getDeclaredAnnotation(UrlParamIndex.class)) != null) {
            this.urlParamIndex = index.value();
            // 检测是否为 Session 参数，并设置对应的属性
        } else {
            Session session;
            if ((session = parameter.getDeclaredAnnotation(Session.class)) != null) {
                // A blank annotation value falls back to the parameter name. That name is the
                // source name only when the class was compiled with -parameters; otherwise it is
                // arg0, arg1 and so on.
                this.sessionAttrName = StringKit.isBlank(session.value()) ? this.name : session.value();
                // 检测是否为 Cookie 参数，并设置对应的属性
            } else {
                Cookie cookie;
                if ((cookie = parameter.getDeclaredAnnotation(Cookie.class)) != null) {
                    this.cookieAttrName = StringKit.isBlank(cookie.value()) ? this.name : cookie.value();
                }
            }
        }
        // 参数类型解析分析
        this.paramFeature = analyseParamFeatrue(parameter.getParameterizedType());
    }

    /**
     * 解析参数类型特征
     *
     * @param type 参数类型
     * @return 参数特征
     */
    private ParamFeature analyseParamFeatrue(Type type) {
        ParamDefinition.ParamFeature feature = new ParamDefinition.ParamFeature();
        // Stays null for generic arrays, so users of getClazz() must not assume a class in that
        // case.
        Class clazz = null;
        // 普通类型
        if (type instanceof Class) {
            clazz = (Class<?>) type; // Class 类
            feature.setParamType(ParamType.analyseParamType(clazz));
            // 参数泛型类型
        } else if (type instanceof ParameterizedType) {
            // For a type such as List<String> the kind is decided by the raw class List. The full
            // ParameterizedType is kept for the sub-feature analysis below.
            clazz = (Class<?>) ((ParameterizedType) type).getRawType(); // 泛型类型
            feature.setParamType(ParamType.analyseParamType(clazz));
            // 泛型数组类型
        } else if (type instanceof GenericArrayType) {
            feature.setParamType(ParamType.ARRAY);
            // 不支持进行参数转化的类型
        } else {
            // Wildcards and type variables, e.g. a field declared as T, end up here and abort the
            // whole analysis.
            throw new RuntimeException("不支持进行参数转化的类型：" + type);
        }
        feature.setClazz(clazz);
        // COMMON features keep subParamFeatures null. Every other kind gets an array whose layout
        // depends on the kind.
        if (feature.getParamType() != ParamType.COMMON) {
            feature.setSubParamFeatures(analyzeSubFeatures(feature.getParamType(), type));
        }
        return feature;
    }

    /**
     * 检测参数类型，并返回子类型特征
     *
     * @param paramType 参数类型
     * @param type      参数具体类型
     * @return 子类型特征
     */
    private ParamDefinition.ParamFeature[] analyzeSubFeatures(ParamType paramType, Type type) {
        // Layouts returned: POJO has one entry per field in declared order, LIST one element
        // entry, MAP the key then the value, ARRAY one component entry.
        switch (paramType) {
            case POJO:
                return analyzePojoFeatures(type);
            case LIST:
                return analyzeListElementFeatures(type);
            case MAP:
                return analyzeMapEntryFeatures(type);
            case ARRAY:
                return analyzeArrayComponentFeatures(type);
            default:
                return null;
        }
    }

    /**
     * 分析 POJO 类型的参数特征，包括每个字段的情况，返回包括字段属性或者类型的对象提取种类的特征
     *
     * @param pojoType POJO 类型
     * @return 每个字段的特征
     */
    private ParamDefinition.ParamFeature[] analyzePojoFeatures(Type pojoType) {
        // Only a plain Class is accepted, so a parameterized POJO such as Page<User> is rejected
        // here even though its raw class was classified as POJO.
        if (!(pojoType instanceof Class)) {
            throw new RuntimeException("无法识别解析类型：" + pojoType);
        }
        // 获取所有非静态、非 final 字段
        Field[] fields = Arrays.stream(((Class<?>) pojoType).getDeclaredFields())
                .filter(item -> {
                    // Fields come from getDeclaredFields, so inherited fields are not bound.
                    // Static and final fields are skipped because they cannot take a submitted
                    // value.
                    int modifiers = item.getModifiers();
                    return !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers);
                }).toArray(Field[]::new);
        ParamDefinition.ParamFeature[] features = new ParamDefinition.ParamFeature[fields.length];
        // The array is cached before it is filled, so a type that holds itself finds it. Other
        // threads wait on the lock until it is filled, and a failed analysis takes it out again.
        synchronized (TYPE_FEATURES) {
            // 检测是否缓存已经设置，若缓存设置了，则不需要进行字段解析，高效提取已有的参数特征
            ParamDefinition.ParamFeature[] exist = TYPE_FEATURES.putIfAbsent(pojoType, features);
            // The returned array is shared by every definition of this type, so callers must treat
            // it as read-only.
            if (exist != null) {
                return exist;
            }
            try {
                // 开始解析每个字段的参数特征
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    // Lets processPojoParamValue read and write private fields later without
                    // further access checks.
                    field.setAccessible(true);
                    ParamFeature feature = analyseParamFeatrue(field.getGenericType());
                    feature.setField(field);
                    features[i] = feature;
                }
            } catch (RuntimeException e) {
                // Only the entry for this type is removed; nested types analysed successfully in
                // the meantime stay cached.
                TYPE_FEATURES.remove(pojoType);
                throw e;
            }
        }
        return features;
    }

    /**
     * 分析 Map 类型的参数特征，返回 Map 每个条目参数特征
     *
     * @param mapType Map 类型
     * @return Map 条目的参数特征
     */
    private ParamDefinition.ParamFeature[] analyzeMapEntryFeatures(Type mapType) {
        if (!(mapType instanceof ParameterizedType)) {
            throw new RuntimeException("必须指定具体的泛型类型才可进行参数转化：" + mapType);
        }
        Type[] types = ((ParameterizedType) mapType).getActualTypeArguments();
        // Index 0 describes the key and index 1 the value; processMapParamValue relies on this
        // order.
        return new ParamDefinition.ParamFeature[]{analyseParamFeatrue(types[0]), analyseParamFeatrue(types[1])};
    }

    /**
     * 分析 List 类型的参数特征，返回参数需要提取的类型的属性特征
     *
     * @param listType List 类型
     * @return List 类型的具体类型的参数特征
     */
    private ParamDefinition.ParamFeature[] analyzeListElementFeatures(Type listType) {
        if (!(listType instanceof ParameterizedType)) {
            throw new RuntimeException("必须指定具体的泛型类型才可进行参数转化：" + listType);
        }
        return new ParamDefinition.ParamFeature[]{analyseParamFeatrue(((ParameterizedType) listType).getActualTypeArguments()[0])};
    }

    /**
     * 分析数组类型的参数特征，返回数组元素的参数特征
     *
     * @param arrayType 数组类型
     * @return 需要转化数组的条目的特征
     */
    private ParamDefinition.ParamFeature[] analyzeArrayComponentFeatures(Type arrayType) {
        Type componentType = null;
        if (arrayType instanceof Class) {
            // For int[] this gives int; for T[] or List<String>[] the generic branch supplies the
            // component type instead.
            componentType = ((Class<?>) arrayType).getComponentType();
        } else if (arrayType instanceof GenericArrayType) {
            componentType = ((GenericArrayType) arrayType).getGenericComponentType();
        }
        return new ParamDefinition.ParamFeature[]{analyseParamFeatrue(componentType)};
    }

    /**
     * 获取参数名
     *
     * @return 参数名
     */
    public String getName() {
        return name;
    }

    /**
     * 获取 URL 参数的顺序位置
     *
     * @return 顺序位置
     */
    public int getUrlParamIndex() {
        return urlParamIndex;
    }

    /**
     * 获取反射参数对象
     *
     * @return 反射参数对象
     */
    public Parameter getParameter() {
        return parameter;
    }

    /**
     * 获取参数的特征，包含每个层级的解析参数
     *
     * @return 参数特征
     */
    public ParamFeature getParamFeature() {
        return paramFeature;
    }

    /**
     * 获取 Session 属性名
     *
     * @return Session 属性名
     */
    public String getSessionAttrName() {
        return sessionAttrName;
    }

    /**
     * 获取 Cookie 属性名
     *
     * @return Cookie 属性名
     */
    public String getCookieAttrName() {
        return cookieAttrName;
    }

    /**
     * <p> 参数属性的抽象特征，用于提取和透传解析参数值的特征 </p>
     *
     */
    public static class ParamFeature {

        /**
         * 参数类型
         */
        private ParamType type;

        /**
         * 原始类型，Class 对象
         */
        private Class clazz;

        /**
         * Field 字段，主要是 POJO 类型会有
         */
        private Field field;

        /**
         * 子类型的特征，用于 POJO 属性字段、Map 条目、List 元素、Array 数组元素
         */
        private ParamDefinition.ParamFeature[] subParamFeatures;

        /**
         * 获取参数类型
         *
         * @return 参数类型
         */
        public ParamType getParamType() {
            return type;
        }

        /**
         * 设置参数类型
         *
         * @param paramType 参数类型
         */
        public void setParamType(ParamType paramType) {
            this.type = paramType;
        }

        /**
         * 获取 Class 对象
         *
         * @return Class 对象
         */
        public Class getClazz() {
            return clazz;
        }

        /**
         * 设置 Class 对象
         *
         * @param clazz Class 对象
         */
        public void setClazz(Class clazz) {
            this.clazz = clazz;
        }

        /**
         * 获取反射对象
         *
         * @return Field 对象
         */
        public Field getField() {
            // Set only on features built for POJO fields; null elsewhere.
            return field;
        }

        /**
         * 设置反射对象
         *
         * @param field Field 对象
         */
        public void setField(Field field) {
            this.field = field;
        }

        /**
         * 获取子类型特征，用于对应属性的解析
         *
         * @return 子类型特征列表
         */
        public ParamDefinition.ParamFeature[] getSubParamFeatures() {
            return subParamFeatures;
        }

        /**
         * 设置子类型特征
         *
         * @param subParamFeatures 子类型特征列表
         */
        public void setSubParamFeatures(ParamDefinition.ParamFeature[] subParamFeatures) {
            this.subParamFeatures = subParamFeatures;
        }

    }


}
