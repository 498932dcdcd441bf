package tech.jalratra.example;

import tech.jalratra.framework.kuafu.boot.server.tomcat.TomcatStarter;

/**
 * Starts the example application; the call blocks until the server stops.
 */
public class ExampleApplication {
    /**
     * ShutdownHooksJobTest launches this class by name in a separate JVM.
     */
    public static void main(String[] args) {
        TomcatStarter.start();
    }
}
