package tech.jalratra.framework.kuafu.kits;

import java.util.function.Function;

/**
 * 对象工具
 */
public class ObjectKit {

    /**
     * Applies fn to the value when it is not null; a null value gives null.
     *
     * @param value 值
     * @param fn    值不为null时执行的函数
     * @return 函数结果，或null
     */
    public static <T, R> R ifNotNull(T value, Function<? super T, ? extends R> fn) {
        // fn is never called with null, and fn may itself return null.
        return value == null ? null : fn.apply(value);
    }
}
