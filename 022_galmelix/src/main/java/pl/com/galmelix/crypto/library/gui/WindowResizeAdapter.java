/*
 * Passes every resize event of the listened component to the owning TreeDialogBase's abstract
 * onResized, which subclasses implement.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class WindowResizeAdapter extends ComponentAdapter {
	
	final TreeDialogBase owner;
	
	WindowResizeAdapter(TreeDialogBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		owner.onResized(e);
	}
}
