/*
 * Inserts one JobRemote with the given name. It answers the generated id, the main data source's
 * name and the source DbKit picks for JobRemote, so a test can see the row went elsewhere than
 * main.
 */
package tech.jalratra.example.data;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.db.DbKit;
import tech.jalratra.framework.kuafu.db.datasource.DataSourceContext;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Writes a JobRemote, whose domain names the second data source.
 */
@Controller
public class JobDsController {
    public View add(String name) {
        JobRemote remote = new JobRemote();
        remote.name = name;
        DbKit.insertOne(remote);
        return View.json("id", remote.id, "main", DataSourceContext.getMainSourceName(),
                "source", DbKit.getDataSource(JobRemote.class));
    }
}
