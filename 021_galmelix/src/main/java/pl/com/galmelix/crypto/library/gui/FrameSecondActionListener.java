/*
 * Routes action events into the owning SignatureDialog's onCancel, the same call that
 * SecondFrameActionListener makes.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameSecondActionListener implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onCancel(e);
	}

	final SignatureDialog owner;

	FrameSecondActionListener(SignatureDialog owner) {
		this.owner = owner;
	}
}
