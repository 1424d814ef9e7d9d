/*
 * Forwards every mouse click, with its owning controller, to the static
 * PanelController.handleSecondMouseClick method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SecondMouseClickListener extends MouseAdapter {
	@Override
	public void mouseClicked(MouseEvent e) {
		PanelController.handleSecondMouseClick(owner, e);
	}

	final PanelController owner;

	SecondMouseClickListener(PanelController owner) {
		this.owner = owner;
	}
}
