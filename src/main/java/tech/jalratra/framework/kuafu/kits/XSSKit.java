package tech.jalratra.framework.kuafu.kits;

import cn.hutool.core.util.XmlUtil;

/**
 * XSS防护工具
 */
public class XSSKit {

    /**
     * Escapes the HTML special characters {@code & < > " '} as entities; null gives null.
     *
     * @param value 原始文本
     * @return 转义后的文本
     */
    public static String process(String value) {
        return value == null ? null : XmlUtil.escape(value);
    }
}
