/*
 * Passes each action event, together with its owning SignatureDialog2, to that dialog class's
 * static open-document handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderE implements ActionListener {
	final SignatureDialog2 owner;
	
	ActionForwarderE(SignatureDialog2 own) {
		owner = own;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		SignatureDialog2.handleOpenDocument(owner, e);
	}
}
