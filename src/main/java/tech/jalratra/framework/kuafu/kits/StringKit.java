package tech.jalratra.framework.kuafu.kits;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import java.lang.reflect.Array;
import java.util.List;

/**
 * 扩展的字符串工具
 */
public class StringKit extends StrUtil {

    /**
     * Converts a string to the given type (primitives, wrappers, String, dates, numbers, enums).
     * A null value gives the primitive default (0, false, ...) for primitive types, else null.
     *
     * @param value 字符串值
     * @param clazz 目标类型
     * @return 转换后的值
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(String value, Class<T> clazz) {
        if (value == null) {
            // Checked before Convert so that primitive targets get their zero value; Array.set
            // into a primitive array throws on null.
            return (T) ClassUtil.getDefaultValue(clazz);
        }
        return Convert.convert(clazz, value);
    }

    /**
     * Every match of the regex in the text, in order; empty when nothing matches.
     *
     * @param text  文本
     * @param regex 正则表达式
     * @return 所有匹配的片段
     */
    public static String[] matchAll(String text, String regex) {
        // Group 0 is the whole match, not a capture group. ReUtil takes the pattern first, then
        // the text.
        List<String> matches = ReUtil.findAllGroup0(regex, text);
        return matches.toArray(new String[0]);
    }

    /**
     * Replaces the first occurrence of search (taken literally, not as a regex) in the text.
     *
     * @param text        文本
     * @param search      要替换的片段
     * @param replacement 替换为
     * @return 替换后的文本
     */
    public static String replaceOnce(String text, String search, String replacement) {
        // An empty search returns the text unchanged; indexOf("") would otherwise put the
        // replacement at index 0.
        if (isEmpty(text) || isEmpty(search)) {
            return text;
        }
        int index = text.indexOf(search);
        if (index < 0) {
            return text;
        }
        // The replacement is used as is, so a null one is inserted as the text "null".
        return text.substring(0, index) + replacement + text.substring(index + search.length());
    }

    /**
     * Splits comma-joined text into an array of the component type (which may be primitive),
     * converting each element with {@link #convert(String, Class)}. Null gives null and the empty
     * string an empty array.
     *
     * @param value         逗号分隔的文本
     * @param componentType 数组元素类型
     * @return 数组对象
     */
    public static Object splitToArray(String value, Class<?> componentType) {
        if (value == null) {
            return null;
        }
        // Limit -1 keeps trailing empty parts: "1,," gives three parts. Splitting "" would give
        // one empty part, hence the special case.
        String[] parts = value.isEmpty() ? new String[0] : value.split(",", -1);
        // componentType may be primitive; Array.set unboxes the converted wrapper.
        Object array = Array.newInstance(componentType, parts.length);
        for (int i = 0; i < parts.length; i++) {
            Array.set(array, i, convert(parts[i], componentType));
        }
        return array;
    }
}
