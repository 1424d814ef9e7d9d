/*
 * Sends each mouse click, paired with its owner, to the static
 * SignatureDialog2.handleIssuerClicked handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FirstTableMouseListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		SignatureDialog2.handleIssuerClicked(owner, e);
	}

	final SignatureDialog2 owner;

	FirstTableMouseListener(SignatureDialog2 owner) {
		this.owner = owner;
	}
}
