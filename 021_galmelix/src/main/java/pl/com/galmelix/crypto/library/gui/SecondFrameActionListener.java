/*
 * Routes action events into the owning SignatureDialog's onCancel, the same call that
 * FrameSecondActionListener makes.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondFrameActionListener implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onCancel(e);
	}

	final SignatureDialog owner;

	SecondFrameActionListener(SignatureDialog owner) {
		this.owner = owner;
	}
}
