/*
 * Passes each mouse click, with the owning dialog, to the static SignDialog.handleOwnCertClicked
 * method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FirstHeaderMouseListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		SignDialog.handleOwnCertClicked(owner, e);
	}

	final SignDialog owner;

	FirstHeaderMouseListener(SignDialog owner) {
		this.owner = owner;
	}
}
