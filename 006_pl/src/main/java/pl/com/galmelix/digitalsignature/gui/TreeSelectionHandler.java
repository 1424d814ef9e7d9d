package pl.com.galmelix.digitalsignature.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Hands a selection in {@link SignatureDetailsPanel}'s signature tree to the panel, which shows the
 * chosen signature's details (in no part; written from the panel's lines).
 */
class TreeSelectionHandler implements TreeSelectionListener {

	final SignatureDetailsPanel owner;

	TreeSelectionHandler(SignatureDetailsPanel owner) {
		this.owner = owner;
	}

	public void valueChanged(TreeSelectionEvent e) {
		SignatureDetailsPanel.handleTreeSelection(owner, e);
	}
}
