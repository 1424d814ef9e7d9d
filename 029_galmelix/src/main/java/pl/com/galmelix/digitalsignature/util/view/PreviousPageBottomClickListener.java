/*
 * Forwards every action event it receives, unchanged, to the previousPage method of the
 * DocumentPreviewPanel given to the constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousPageBottomClickListener implements ActionListener {

	final DocumentPreviewPanel owner;

	PreviousPageBottomClickListener(DocumentPreviewPanel panel) {
		super();
		owner = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.previousPage(e);
	}
}
