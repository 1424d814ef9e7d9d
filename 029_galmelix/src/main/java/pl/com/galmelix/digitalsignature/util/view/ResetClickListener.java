/*
 * Forwards every action event it receives, unchanged, to onResetClick of the DocumentPreviewPanel
 * given to the constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetClickListener implements ActionListener {

	final DocumentPreviewPanel owner;

	ResetClickListener(DocumentPreviewPanel parent) {
		super();
		owner = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onResetClick(e);
	}
}
