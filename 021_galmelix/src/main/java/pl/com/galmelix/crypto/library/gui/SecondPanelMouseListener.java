/*
 * Passes every mouse click, with the owning dialog, to the static
 * CryptoOperationDialog.callOnSignerInfoClicked method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SecondPanelMouseListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		CryptoOperationDialog.callOnSignerInfoClicked(owner, e);
	}

	final CryptoOperationDialog owner;

	SecondPanelMouseListener(CryptoOperationDialog owner) {
		this.owner = owner;
	}
}
