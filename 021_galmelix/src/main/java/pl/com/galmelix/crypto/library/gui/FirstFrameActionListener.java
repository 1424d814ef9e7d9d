/*
 * Routes action events from the component it is attached to into the owning SignatureDialog's
 * onClear handler.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstFrameActionListener implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onClear(e);
	}

	final SignatureDialog owner;

	FirstFrameActionListener(SignatureDialog owner) {
		this.owner = owner;
	}
}
