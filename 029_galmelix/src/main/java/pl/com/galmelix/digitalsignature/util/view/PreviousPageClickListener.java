/*
 * Forwards every action event it receives, unchanged, to onPreviousClick of the
 * DocumentPreviewPanel given to the constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousPageClickListener implements ActionListener {

	final DocumentPreviewPanel owner;

	PreviousPageClickListener(DocumentPreviewPanel parent) {
		super();
		owner = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onPreviousClick(e);
	}
}
