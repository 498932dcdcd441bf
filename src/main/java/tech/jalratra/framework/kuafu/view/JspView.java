/*
 * DispatchView for JSP pages; View.jspView adds the leading slash and the suffix.
 */
package tech.jalratra.framework.kuafu.view;

public class JspView extends DispatchView {

    public JspView() {
    }

    public JspView(String path) {
        super(path);
    }

}
