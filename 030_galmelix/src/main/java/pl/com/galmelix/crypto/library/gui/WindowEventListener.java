package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hands an {@link AbstractCryptoDialog} window's open and close events to the window (in no part;
 * written from the base's lines, as 021's {@code MainWindowListener} does for its base).
 */
class WindowEventListener extends WindowAdapter {

	final AbstractCryptoDialog owner;

	WindowEventListener(AbstractCryptoDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Closing and opening go through the base's static forwarders. Other window events use
		// WindowAdapter's empty defaults.
		AbstractCryptoDialog.forwardWindowEvent(owner, e);
	}

	@Override
	public void windowOpened(WindowEvent e) {
		AbstractCryptoDialog.forwardWindowOpened(owner, e);
	}
}
