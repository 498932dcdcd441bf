package tech.jalratra.example;

import tech.jalratra.framework.kuafu.boot.bootedhandler.IBootedHandler;
import tech.jalratra.framework.kuafu.db.DbKit;

/**
 * Creates or alters the tables of every domain once the application has booted.
 */
public class TableBootedHandler implements IBootedHandler {
    @Override
    public void handle() {
        // This runs after boot, once the data sources exist. Split domains are not created in this
        // pass.
        DbKit.createOrAlterAllSingleTable();
    }
}
