/*
 * Forwards every action event to the static TabbedDialog.firstActionPerformed, passing along the
 * TabbedDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TabbedDialogFirstListener implements ActionListener {
	
	final TabbedDialog owner;
	
	TabbedDialogFirstListener(TabbedDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		TabbedDialog.firstActionPerformed(owner, e);
	}
}
