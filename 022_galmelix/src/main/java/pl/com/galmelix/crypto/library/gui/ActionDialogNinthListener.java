/*
 * Forwards every action event to the static ActionDialog.ninthActionPerformed, passing along the
 * ActionDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDialogNinthListener implements ActionListener {
	
	final ActionDialog owner;
	
	ActionDialogNinthListener(ActionDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		ActionDialog.ninthActionPerformed(owner, e);
	}
}
