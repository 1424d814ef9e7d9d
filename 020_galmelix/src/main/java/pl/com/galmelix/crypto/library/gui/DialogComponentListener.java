package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Hands a task window's resize events to the window (021's {@code ResizeListener} is its twin). */
class DialogComponentListener extends ComponentAdapter {

	final CryptoBaseDialog owner;

	DialogComponentListener(CryptoBaseDialog owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Only resizes are forwarded; moves, shows and hides keep ComponentAdapter's empty
		// handlers.
		owner.onComponentEvent(e);
	}
}
