/*
 * Forwards every mouse click to the static TabbedDialog.firstMouseClicked, passing along the
 * TabbedDialog given at construction with the event.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TabbedDialogClickAdapter extends MouseAdapter {
	
	final TabbedDialog owner;
	
	TabbedDialogClickAdapter(TabbedDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent evt) {
		TabbedDialog.firstMouseClicked(owner, evt);
	}
}
