/*
 * Brings the owning SignatureDialog to the front the first time its window becomes visible.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SecondWindowOpenListener extends WindowAdapter {
	@Override
	public void windowOpened(WindowEvent e) {
		owner.toFront();
	}

	final SignatureDialog owner;

	SecondWindowOpenListener(SignatureDialog owner) {
		this.owner = owner;
	}
}
