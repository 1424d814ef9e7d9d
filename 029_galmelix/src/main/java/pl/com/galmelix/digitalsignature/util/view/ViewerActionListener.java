/*
 * Forwards each action event unchanged to previousPage on the document preview panel given at
 * construction, holding no other state.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerActionListener implements ActionListener {
	final DocumentPreviewPanel panel;

	ViewerActionListener(DocumentPreviewPanel documentPreviewPanel) {
		super();
		this.panel = documentPreviewPanel;
	}

	public void actionPerformed(ActionEvent e) {
	    panel.previousPage(e);
	}
}
