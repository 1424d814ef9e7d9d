/*
 * Forwards every mouse click to the static PopupWindow.secondMouseClicked, passing along the
 * PopupWindow given at construction with the event.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupWindowSecondClickAdapter extends MouseAdapter {
	
	final PopupWindow owner;
	
	PopupWindowSecondClickAdapter(PopupWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent evt) {
		PopupWindow.secondMouseClicked(owner, evt);
	}
}
