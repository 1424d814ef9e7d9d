/*
 * Sends each mouse click, paired with its owner, to the static
 * SignatureDialog2.handleSignerClicked handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SecondTableMouseListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		SignatureDialog2.handleSignerClicked(owner, e);
	}

	final SignatureDialog2 owner;

	SecondTableMouseListener(SignatureDialog2 owner) {
		this.owner = owner;
	}
}
