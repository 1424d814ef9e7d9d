/*
 * Forwards every action event to the static ActionDialog.sixthActionPerformed, passing along the
 * ActionDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDialogSixthListener implements ActionListener {
	
	final ActionDialog owner;
	
	ActionDialogSixthListener(ActionDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		ActionDialog.sixthActionPerformed(owner, e);
	}
}
