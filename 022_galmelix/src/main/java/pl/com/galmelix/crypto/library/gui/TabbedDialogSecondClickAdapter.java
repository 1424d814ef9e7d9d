/*
 * Forwards every mouse click to the static TabbedDialog.secondMouseClicked, passing along the
 * TabbedDialog given at construction with the event.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TabbedDialogSecondClickAdapter extends MouseAdapter {
	
	final TabbedDialog owner;
	
	TabbedDialogSecondClickAdapter(TabbedDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent evt) {
		TabbedDialog.secondMouseClicked(owner, evt);
	}
}
