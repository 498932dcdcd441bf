/*
 * A dispatch view for Freemarker templates that adds no behaviour beyond the inherited view.
 */
package tech.jalratra.framework.kuafu.view.freemarker;

import tech.jalratra.framework.kuafu.view.DispatchView;

public class FtlView extends DispatchView {

	public FtlView() {
	}

	public FtlView(String path) {
		super(path);
	}

}
