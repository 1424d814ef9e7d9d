/*
 * Forwards every action event to the static ActionDialog.clearActionPerformed, passing along the
 * ActionDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDialogClearListener implements ActionListener {
	
	final ActionDialog owner;
	
	ActionDialogClearListener(ActionDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		ActionDialog.clearActionPerformed(owner, e);
	}
}
