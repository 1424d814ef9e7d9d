/*
 * Forwards every action event to the static ActionDialog.secondActionPerformed, passing along the
 * ActionDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDialogSecondListener implements ActionListener {
	
	final ActionDialog owner;
	
	ActionDialogSecondListener(ActionDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		ActionDialog.secondActionPerformed(owner, e);
	}
}
