/*
 * Forwards every action event to the static ActionDialog.fourthActionPerformed, passing along the
 * ActionDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDialogFourthListener implements ActionListener {
	
	final ActionDialog owner;
	
	ActionDialogFourthListener(ActionDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		ActionDialog.fourthActionPerformed(owner, e);
	}
}
