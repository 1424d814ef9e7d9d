/*
 * Forwards every action event it receives, unchanged, to onNextPageClick of the
 * DocumentPreviewPanel given to the constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextPageClickListener implements ActionListener {

	final DocumentPreviewPanel owner;

	NextPageClickListener(DocumentPreviewPanel parent) {
		super();
		owner = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onNextPageClick(e);
	}
}
