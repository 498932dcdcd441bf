/*
 * Its message names the configuration key before the given text.
 */
package tech.jalratra.framework.kuafu.config;

public class NotConfigException extends RuntimeException {
    public NotConfigException(String configKey, String msg) {
        super("请检查配置项：" + configKey + ", " + msg);
    }
}
