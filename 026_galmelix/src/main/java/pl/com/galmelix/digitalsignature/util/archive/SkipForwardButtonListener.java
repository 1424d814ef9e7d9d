package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of the PDF preview's toolbar button at place 5 (in no part; written from
 * {@link PdfViewerPanel}: its twins in 021/023/030/031 lay out the same buttons and handlers, and
 * their accessor order gives each place its handler).
 */
class SkipForwardButtonListener implements ActionListener {
	/**
	 * Set once in the constructor and read on each click.
	 */
	final PdfViewerPanel panel;

	SkipForwardButtonListener(PdfViewerPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Each click goes to the panel's first-page handler with its event unchanged.
		panel.onFirstPage(evt);
	}
}
