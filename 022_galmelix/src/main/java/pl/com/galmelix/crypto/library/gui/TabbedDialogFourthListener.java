/*
 * Forwards every action event to the static TabbedDialog.fourthActionPerformed, passing along the
 * TabbedDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TabbedDialogFourthListener implements ActionListener {
	
	final TabbedDialog owner;
	
	TabbedDialogFourthListener(TabbedDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		TabbedDialog.fourthActionPerformed(owner, e);
	}
}
