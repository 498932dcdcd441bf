package tech.jalratra.framework.kuafu.view;

import tech.jalratra.framework.kuafu.kits.JSONKit;

/**
 * Writes its data as JSON, typed application/json unless the response already has a content type
 * (the controller's @ContentType).
 */
public class JSONView extends TextView {

    public JSONView(Object data) {
        // The data is serialized at construction, so later changes to it are not written.
        super(JSONKit.toJson(data), "application/json;charset=UTF-8");
    }
}
