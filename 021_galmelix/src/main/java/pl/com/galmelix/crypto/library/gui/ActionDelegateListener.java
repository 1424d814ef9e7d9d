/*
 * Passes every action event, together with its owning controller, to the static
 * PanelController.handleActionPerformed.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegateListener implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		PanelController.handleActionPerformed(owner, e);
	}

	final PanelController owner;

	ActionDelegateListener(PanelController owner) {
		this.owner = owner;
	}
}
