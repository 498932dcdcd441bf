/*
 * Servlet container startup hook that passes the servlet context to ApplicationContext.init when
 * the container starts this web application.
 */
package tech.jalratra.framework.kuafu.boot.server.tomcat;

import java.util.Set;

import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import tech.jalratra.framework.kuafu.context.ApplicationContext;

public class TomcatContainerInitializer implements ServletContainerInitializer {

    @Override
    public void onStartup(Set<Class<?>> c, ServletContext ctx) throws ServletException {
        ApplicationContext.init(ctx);
    }

}
