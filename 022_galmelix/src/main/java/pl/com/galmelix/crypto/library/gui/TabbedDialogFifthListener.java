/*
 * Forwards every action event to the static TabbedDialog.fifthActionPerformed, passing along the
 * TabbedDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TabbedDialogFifthListener implements ActionListener {
	
	final TabbedDialog owner;
	
	TabbedDialogFifthListener(TabbedDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		TabbedDialog.fifthActionPerformed(owner, e);
	}
}
