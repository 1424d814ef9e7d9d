/*
 * Forwards every mouse click, with its owning controller, to the static
 * PanelController.handleFirstMouseClick method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FirstMouseClickListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		PanelController.handleFirstMouseClick(owner, e);
	}

	final PanelController owner;

	FirstMouseClickListener(PanelController owner) {
		this.owner = owner;
	}
}
