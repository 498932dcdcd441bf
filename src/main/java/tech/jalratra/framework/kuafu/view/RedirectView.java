/*
 * Renders by sending the client a redirect to path; any exception from sendRedirect is rethrown
 * wrapped in RuntimeException.
 */
package tech.jalratra.framework.kuafu.view;

public class RedirectView extends View {

    private String path;

    public RedirectView() {

    }

    public RedirectView(String path) {
        this.path = path;
    }

    @Override
    public void render() {
        try {
            getResponse().sendRedirect(path);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
