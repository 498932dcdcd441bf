package tech.jalratra.framework.kuafu.view;

import tech.jalratra.framework.kuafu.controller.response.KuafuResponse;

/**
 * Writes its content as is, typed text/plain unless the response already has a content type (the
 * controller's @ContentType).
 */
public class TextView extends View {

    private String content;

    public TextView(String content) {
        this.content = content;
    }

    @Override
    public void render() {
        KuafuResponse response = getResponse();
        if (response.getContentType() == null) {
            response.setContentType("text/plain;charset=UTF-8");
        }
        try {
            response.getWriter().write(content);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
