package tech.jalratra.framework.kuafu.controller;

import tech.jalratra.framework.kuafu.kits.StringKit;

/**
 * 控制器基础路径的解析
 */
public class PathResolver {

    /**
     * Suffix dropped from the class name when no path is given.
     */
    private static final String CONTROLLER_SUFFIX = "Controller";

    /**
     * 解析控制器的基础路径：value不为空时直接使用value，
     * 否则取类名去掉结尾的Controller后首字母小写，例如 UserController 解析为 /user
     *
     * @param simpleName 控制器类的简单类名
     * @param value      Controller注解的value
     * @return 基础路径
     */
    public static String resolve(String simpleName, String value) {
        // A non-blank value is returned exactly as given; no leading slash is added.
        if (StringKit.isNotBlank(value)) {
            return value;
        }
        // A derived path always starts with a slash.
        return "/" + StringKit.lowerFirst(StringKit.removeSuffix(simpleName, CONTROLLER_SUFFIX));
    }
}
