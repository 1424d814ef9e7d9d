/*
 * Refits the document preview to its viewport on the first resize of the preview's scroll pane,
 * then unregisters itself so later resizes leave the view alone.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class OneShotResizeListener implements ComponentListener {
	final DocumentPreviewPanel panel;

	OneShotResizeListener(DocumentPreviewPanel previewPanel) {
		super();
		this.panel = previewPanel;
	}

	public void componentResized(ComponentEvent e) {
		panel.fitToViewport();
		panel.scrollPane.removeComponentListener(this);
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}
}
