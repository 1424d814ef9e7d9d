/*
 * Hands each resize event to the owning BaseDialog's handleComponentEvent and ignores moves, shows
 * and hides.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {
	@Override
	public void componentResized(ComponentEvent e) {
		owner.handleComponentEvent(e);
	}

	final BaseDialog owner;

	ResizeListener(BaseDialog owner) {
		this.owner = owner;
	}
}
