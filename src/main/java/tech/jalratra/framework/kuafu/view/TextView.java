package tech.jalratra.framework.kuafu.view;

import tech.jalratra.framework.kuafu.controller.response.KuafuResponse;

/**
 * Writes its content as is, typed text/plain unless the response already has a content type (the
 * controller's @ContentType).
 */
public class TextView extends View {

    private String content;

    private String contentType;

    public TextView(String content) {
        this(content, "text/plain;charset=UTF-8");
    }

    /**
     * @param contentType the type written when the response has none yet
     */
    protected TextView(String content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    @Override
    public void render() {
        KuafuResponse response = getResponse();
        // Only an unset content type is filled in.
        if (response.getContentType() == null) {
            response.setContentType(contentType);
        }
        try {
            // render throws no checked exception here, so write failures are wrapped unchecked.
            // The writer is neither flushed nor closed here.
            response.getWriter().write(content);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
