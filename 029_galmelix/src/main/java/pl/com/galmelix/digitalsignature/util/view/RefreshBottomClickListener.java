/*
 * Forwards every action event it receives, unchanged, to the refresh method of the
 * DocumentPreviewPanel given to the constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshBottomClickListener implements ActionListener {

	final DocumentPreviewPanel owner;

	RefreshBottomClickListener(DocumentPreviewPanel panel) {
		super();
		owner = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.refresh(e);
	}
}
