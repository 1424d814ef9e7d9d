/*
 * Action listener that passes each event and the SignDialog given at construction to the static
 * SignDialog.handleReset method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TopPanelActionListenerY implements ActionListener {
	final SignDialog topPanel;

	TopPanelActionListenerY(SignDialog topPanel) {
		this.topPanel = topPanel;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		SignDialog.handleReset(topPanel, event);
	}
}
