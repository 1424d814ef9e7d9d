/*
 * Passes each action event, along with the sign dialog given at construction, to that dialog's
 * static confirm handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the sign dialog.
 */
class HandleActionListener implements ActionListener {
	final SignDialog target;
	
	HandleActionListener(SignDialog target) {
		this.target = target;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		SignDialog.handleConfirm(target, ae);
	}
}
