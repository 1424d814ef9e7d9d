/*
 * Turns an Enter key press into a programmatic click on the owner's secondaryButton and ignores
 * every other key.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.secondaryButton.doClick();
		}
	}

	final SignatureDialog owner;

	EnterKeyListener(SignatureDialog owner) {
		this.owner = owner;
	}
}
