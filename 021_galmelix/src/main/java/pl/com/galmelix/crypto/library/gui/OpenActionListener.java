/*
 * Hands each action event, along with the signature dialog given at construction, to that dialog's
 * static mode-one handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the signature dialog.
 */
class OpenActionListener implements ActionListener {
	final SignatureDialog2 target;
	
	OpenActionListener(SignatureDialog2 target) {
		this.target = target;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		SignatureDialog2.handleModeOne(target, ae);
	}
}
