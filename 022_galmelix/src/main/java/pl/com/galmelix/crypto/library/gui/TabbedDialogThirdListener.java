/*
 * Forwards every action event to the static TabbedDialog.thirdActionPerformed, passing along the
 * TabbedDialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TabbedDialogThirdListener implements ActionListener {
	
	final TabbedDialog owner;
	
	TabbedDialogThirdListener(TabbedDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		TabbedDialog.thirdActionPerformed(owner, e);
	}
}
