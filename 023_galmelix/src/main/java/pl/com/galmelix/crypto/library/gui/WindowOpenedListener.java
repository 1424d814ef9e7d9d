/*
 * When the dialog first opens, turns off always-on-top on its parent; the code casts that parent
 * to Frame, so any other parent type throws.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowOpenedListener extends WindowAdapter {
	
	WindowOpenedListener(CryptoOperationDialog w){
		this.window = w;
	}

	final CryptoOperationDialog window;

	@Override
	public void windowOpened(WindowEvent e) {
		if (window.getParent() != null) {
			((java.awt.Frame) window.getParent()).setAlwaysOnTop(false);
		}
	}
}
