/*
 * Renders by forwarding the current request and response to path through the servlet request
 * dispatcher, wrapping any exception in RuntimeException.
 */
package tech.jalratra.framework.kuafu.view;

public class DispatchView extends View {

    private String path;

    public DispatchView() {
    }

    public DispatchView(String path) {
        this.path = path;
    }

    @Override
    public void render() {
        try {
            getRequest().getRequestDispatcher(path).forward(getRequest(), getResponse());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
