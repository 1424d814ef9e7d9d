/*
 * Action listener that hands each event, together with the CryptoOperationDialog given at
 * construction, to the static CryptoOperationDialog.callOnSignMode method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainPanelActionListenerM implements ActionListener {
	final CryptoOperationDialog panel;

	MainPanelActionListenerM(CryptoOperationDialog panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		CryptoOperationDialog.callOnSignMode(panel, event);
	}
}
