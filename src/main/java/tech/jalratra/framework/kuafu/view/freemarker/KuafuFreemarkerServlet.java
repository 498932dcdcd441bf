/*
 * A Freemarker servlet that, after the base servlet has built its configuration, exposes the
 * configured context path to templates as basePath and then applies the settings from
 * FreemarkerKit.
 */
package tech.jalratra.framework.kuafu.view.freemarker;

import freemarker.ext.servlet.FreemarkerServlet;
import freemarker.template.TemplateModelException;

import javax.servlet.ServletException;

import tech.jalratra.framework.kuafu.config.AppConfig;

public class KuafuFreemarkerServlet extends FreemarkerServlet {

	@Override
	public void init() throws ServletException {
		// Must run first, since the base init creates the configuration used below.
		super.init();
		try {
			this.getConfiguration().setSharedVariable("basePath", AppConfig.getAsString("system.server.contextPath"));
		} catch (TemplateModelException e) {
			// A failure here is only printed, so init still continues and applies the settings.
			e.printStackTrace();
		}
		FreemarkerKit.initCfgSetting(getConfiguration());
	}

}
