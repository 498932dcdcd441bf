package tech.jalratra.framework.kuafu.view;

import tech.jalratra.framework.kuafu.controller.response.KuafuResponse;
import tech.jalratra.framework.kuafu.kits.JSONKit;

/**
 * Writes its data as JSON, typed application/json unless the response already has a content type
 * (the controller's @ContentType).
 */
public class JSONView extends View {

    private Object data;

    public JSONView(Object data) {
        this.data = data;
    }

    @Override
    public void render() {
        KuafuResponse response = getResponse();
        if (response.getContentType() == null) {
            response.setContentType("application/json;charset=UTF-8");
        }
        try {
            response.getWriter().write(JSONKit.toJson(data));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
