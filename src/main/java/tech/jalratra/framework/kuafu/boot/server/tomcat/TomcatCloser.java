/*
 * A thread meant to be a JVM shutdown hook, which stops Tomcat through TomcatStarter.shutdown.
 */
package tech.jalratra.framework.kuafu.boot.server.tomcat;

/**
 * JVM关闭钩子：JVM退出时停止Tomcat
 */
public class TomcatCloser extends Thread {

    /**
     * @param starter 已启动的服务，停止时经由TomcatStarter.shutdown关闭
     */
    public TomcatCloser(TomcatStarter starter) {
        // Names the thread tomcat-closer so it can be picked out among running threads.
        super("tomcat-closer");
    }

    @Override
    public void run() {
        // Calls the static shutdown rather than a method on an instance.
        TomcatStarter.shutdown();
    }
}
