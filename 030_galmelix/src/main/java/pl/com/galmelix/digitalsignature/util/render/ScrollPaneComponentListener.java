package pl.com.galmelix.digitalsignature.util.render;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Fits a shown page to the width of the viewport once it first gets a size, then removes itself
 * (in no part; written from {@link PdfViewPanel#displayDocument()}, as 021's twin).
 */
class ScrollPaneComponentListener extends ComponentAdapter {
	final PdfViewPanel panel;

	/**
	 * The second argument is ignored; only the panel is kept.
	 */
	ScrollPaneComponentListener(PdfViewPanel panel, Object unused) {
		this.panel = panel;
	}

	/**
	 * Runs once: the first resize fits the width with a null event, then unregisters so later
	 * resizes never refit.
	 */
	@Override
	public void componentResized(ComponentEvent event) {
		PdfViewPanel.invokeFitWidth(panel, null);
		PdfViewPanel.getScrollPane(panel).removeComponentListener(this);
	}
}
