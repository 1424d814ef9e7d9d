/*
 * Forwards every action event it receives, unchanged, to the ignore method of the
 * DocumentPreviewPanel given to the constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IgnoreBottomClickListener implements ActionListener {

	final DocumentPreviewPanel owner;

	/**
	 * Konstruktor
	 *
	 * @param _parent
	 */
	IgnoreBottomClickListener(DocumentPreviewPanel _parent) {
		super();

		owner = _parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.ignore(e);
	}
}
