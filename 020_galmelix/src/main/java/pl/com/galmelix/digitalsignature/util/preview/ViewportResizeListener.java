package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Fits a loaded page to the width of the viewport once it first gets a size, then removes itself
 * (in no part; written from {@link PdfSignatureViewer#loadDocumentView()}).
 */
class ViewportResizeListener extends ComponentAdapter {

	final PdfSignatureViewer viewer;

	ViewportResizeListener(PdfSignatureViewer viewer, Object unused) {
		this.viewer = viewer;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Gets a null event, since this call comes from the resize itself and not from a button.
		PdfSignatureViewer.dispatchOpenFile(viewer, null);
		// Removed after the first resize, so the fit runs once and later resizes do not repeat it.
		PdfSignatureViewer.getScrollPane(viewer).removeComponentListener(this);
	}
}
