/*
 * Passes every mouse click, with the owning dialog, to the static
 * CryptoOperationDialog.callOnVerifierInfoClicked method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FirstPanelMouseListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		CryptoOperationDialog.callOnVerifierInfoClicked(owner, e);
	}

	final CryptoOperationDialog owner;

	FirstPanelMouseListener(CryptoOperationDialog owner) {
		this.owner = owner;
	}
}
