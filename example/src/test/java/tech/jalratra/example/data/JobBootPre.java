package tech.jalratra.example.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tech.jalratra.framework.kuafu.boot.IBootPreHandler;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceContext;

/**
 * The pre-boot handler named by system.boot.preHandler. It keeps the log of the test's boot hooks, each entry
 * with the main data source the hook saw.
 */
public class JobBootPre implements IBootPreHandler {
    /**
     * Copy-on-write, because the boot hooks write the list while a request may read it.
     */
    static final List<String> LOG = new CopyOnWriteArrayList<>();

    static void log(String name) {
        // Stores the main data source name as seen at the moment of the call.
        LOG.add(name + ":" + DataSourceContext.getMainSourceName());
    }

    @Override
    public void handle() {
        // Logs under "pre".
        log("pre");
    }
}
