/*
 * Forwards every action event to the static TabbedDialog.seventhActionPerformed, passing along the
 * TabbedDialog given at construction as the first argument.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TabbedDialogSeventhListener implements ActionListener {
	
	final TabbedDialog owner;
	
	TabbedDialogSeventhListener(TabbedDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		TabbedDialog.seventhActionPerformed(owner, e);
	}
}
