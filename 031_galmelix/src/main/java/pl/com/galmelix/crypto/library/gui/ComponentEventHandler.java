package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Hands an {@link AbstractCertificateDialog} window's resize to the window (in no part; written from the
 * base's lines, as 021's {@code ResizeListener} does for its base).
 */
class ComponentEventHandler extends ComponentAdapter {

	final AbstractCertificateDialog owner;

	ComponentEventHandler(AbstractCertificateDialog owner) {
		this.owner = owner;
	}

	/**
	 * Only resizes are forwarded; moves, shows and hides keep ComponentAdapter's empty defaults
	 * and are ignored.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		owner.onComponentChanged(e);
	}
}
