/*
 * Forwards every action event to TabbedDialog.fifthActionPerformed2, a handler separate from the
 * one TabbedDialogFifthListener calls, passing along the owning dialog.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TabbedDialogFifthListener2 implements ActionListener {
	
	final TabbedDialog owner;
	
	TabbedDialogFifthListener2(TabbedDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		TabbedDialog.fifthActionPerformed2(owner, e);
	}
}
