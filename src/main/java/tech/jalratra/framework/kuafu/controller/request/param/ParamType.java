package tech.jalratra.framework.kuafu.controller.request.param;

import java.util.List;
import java.util.Map;

import tech.jalratra.framework.kuafu.kits.ClassKit;

/**
 * <p> Action 方法参数的类型分类 </p>
 *
 */
public enum ParamType {

    /**
     * 普通值：基本类型及其包装类、字符串、日期、数字、枚举、UploadFile
     */
    COMMON,

    /**
     * 数组
     */
    ARRAY,

    /**
     * 普通 Java 对象，按字段解析
     */
    POJO,

    /**
     * List
     */
    LIST,

    /**
     * Map
     */
    MAP;

    /**
     * 分析类所属的参数类型
     *
     * @param clazz 参数类
     * @return 参数类型
     */
    public static ParamType analyseParamType(Class clazz) {
        // Checks run in this order. A class that is both a List and a Map is treated as LIST.
        if (clazz.isArray()) {
            return ARRAY;
        }
        if (List.class.isAssignableFrom(clazz)) {
            return LIST;
        }
        if (Map.class.isAssignableFrom(clazz)) {
            return MAP;
        }
        // Primitives, wrappers, CharSequence, Number, Date, java.time values, enums and a few
        // other simple value types.
        if (ClassKit.isSimpleValueType(clazz) || clazz == UploadFile.class) {
            return COMMON;
        }
        // Everything else falls through to POJO, including collections that are neither List nor
        // Map, such as Set.
        return POJO;
    }

    /**
     * 获取类型的默认值：基本类型返回其默认值，其他返回null
     *
     * @param clazz 类型
     * @return 默认值
     */
    public static Object getDefaultValue(Class clazz) {
        return ClassKit.getDefaultValue(clazz);
    }
}
