package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Fits a shown page to the width of the viewport once it first gets a size, then removes itself
 * from the scroll pane it was added to (in no part; written from {@link PdfViewerPanel}, as its twins).
 */
class ViewportResizeListener extends ComponentAdapter {
	final PdfViewerPanel panel;

	ViewportResizeListener(PdfViewerPanel panel) {
		this.panel = panel;
	}

	@Override
	public void componentResized(ComponentEvent evt) {
		// Passes null because no toolbar event started this fit.
		panel.fitPageWidth(null);
		// Removed after the first resize, so the fit runs once and later resizes do not refit the
		// page.
		evt.getComponent().removeComponentListener(this);
	}
}
