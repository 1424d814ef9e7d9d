/*
 * Action listener that passes each event and the SignDialog given at construction to the static
 * SignDialog.handleOwnCertSelected method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TopPanelActionListenerZ implements ActionListener {
	final SignDialog topPanel;

	TopPanelActionListenerZ(SignDialog topPanel) {
		this.topPanel = topPanel;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		SignDialog.handleOwnCertSelected(topPanel, event);
	}
}
