/*
 * Callback run once by ShutdownRegistry when it executes registered hooks.
 */
package tech.jalratra.framework.kuafu.shutdown;

public interface IShutdownHook {

    public void execute();

}
