/*
 * Routes Swing action events to SignatureDialog2.handleModeZero, passing the dialog instance given
 * at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListenerC implements ActionListener {

	final SignatureDialog2 owner;

	ForwardingActionListenerC(SignatureDialog2 actualOwner) {
		this.owner = actualOwner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// The event goes through unchanged, so the static handler sees both dialog and source.
		SignatureDialog2.handleModeZero(owner, evt);
	}

}
