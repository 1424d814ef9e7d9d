/*
 * Passes each mouse click, with the owning dialog, to the static SignDialog.handleOtherCertClicked
 * method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SecondHeaderMouseListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		SignDialog.handleOtherCertClicked(owner, e);
	}

	final SignDialog owner;

	SecondHeaderMouseListener(SignDialog owner) {
		this.owner = owner;
	}
}
