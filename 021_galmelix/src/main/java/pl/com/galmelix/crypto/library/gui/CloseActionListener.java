/*
 * Relays each action event, along with the signature dialog given at construction, to that
 * dialog's static cancel handler, holding no other state.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards cancel events to the signature dialog.
 */
class CloseActionListener implements ActionListener {
	final SignatureDialog2 target;
	
	CloseActionListener(SignatureDialog2 target) {
		this.target = target;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		SignatureDialog2.handleCancel(target, ae);
	}
}
