package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Hands an {@link AbstractCryptoDialog} window's resize to the window (in no part; written from the
 * base's lines, as 021's {@code ResizeListener} does for its base).
 */
class ComponentEventListener extends ComponentAdapter {

	final AbstractCryptoDialog owner;

	ComponentEventListener(AbstractCryptoDialog owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Only resizes are forwarded. Moves, shows and hides use ComponentAdapter's empty methods.
		owner.onComponentEvent(e);
	}
}
