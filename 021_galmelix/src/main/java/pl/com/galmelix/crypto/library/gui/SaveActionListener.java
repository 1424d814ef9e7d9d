/*
 * Hands each action event, along with the signature dialog given at construction, to that dialog's
 * static secondary-action handler, holding no other state.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the signature dialog.
 */
class SaveActionListener implements ActionListener {
	final SignatureDialog2 target;
	
	SaveActionListener(SignatureDialog2 target) {
		this.target = target;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		SignatureDialog2.handleSecondaryAction(target, ae);
	}
}
