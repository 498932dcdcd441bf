/*
 * Escapes text for HTML in a single pass. Each of & < > " ' is replaced with its entity, and every
 * other character is copied as is.
 */
package tech.jalratra.framework.kuafu.kits;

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
        if (value == null) {
            return null;
        }
        // Sixteen spare chars let a few entities fit before the builder grows; for example "a<b"
        // becomes "a&lt;b", three chars longer.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // Every & is escaped, including one that already starts an entity, so "&lt;"
                // becomes "&amp;lt;".
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
