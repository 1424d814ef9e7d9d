/*
 * Forwards every mouse click to the static ActionDialog.secondMouseClicked, passing along the
 * ActionDialog given at construction with the event.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ActionDialogSecondClickAdapter extends MouseAdapter {
	
	final ActionDialog owner;
	
	ActionDialogSecondClickAdapter(ActionDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent evt) {
		ActionDialog.secondMouseClicked(owner, evt);
	}
}
