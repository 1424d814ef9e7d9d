/*
 * Forwards every action event to the static ActionDialog.eighthActionPerformed, passing along the
 * ActionDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDialogEighthListener implements ActionListener {
	
	final ActionDialog owner;
	
	ActionDialogEighthListener(ActionDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		ActionDialog.eighthActionPerformed(owner, e);
	}
}
