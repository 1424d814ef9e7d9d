/*
 * Passes each action event, along with the sign dialog given at construction, to the sign dialog's
 * static handler for choosing the default mode.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards cancel events to the sign dialog.
 */
class IHandleActionListener implements ActionListener {
	final SignDialog target;

	IHandleActionListener(SignDialog target) {
		this.target = target;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		SignDialog.handleDefaultModeSelected(target, ae);
	}
}
