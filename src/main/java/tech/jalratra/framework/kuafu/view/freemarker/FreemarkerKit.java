/*
 * Copies FreeMarker settings from app config into a Configuration. A bad setting becomes an
 * AppConfigException naming its full config key.
 */
package tech.jalratra.framework.kuafu.view.freemarker;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.util.Map;

import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.config.AppConfigException;
import tech.jalratra.framework.kuafu.config.ConfigKey;

public class FreemarkerKit {

	/**
	 * Applies each entry of system.run.template.freemarker.config as a FreeMarker setting, e.g.
	 * "template_update_delay": "0".
	 */
	public static void initCfgSetting(Configuration cfg) {
		// Each value is a string that setSetting parses according to the setting's name. The first
		// bad entry stops the loop, and the entries already applied stay set.
		Map<String, String> settings = AppConfig.getAsStringMap(ConfigKey.FREEMARKER_CONFIG);
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			try {
				cfg.setSetting(setting.getKey(), setting.getValue());
			} catch (TemplateException e) {
				throw new AppConfigException("配置项：" + ConfigKey.FREEMARKER_CONFIG + "." + setting.getKey() + "值异常", e);
			}
		}
	}

}
