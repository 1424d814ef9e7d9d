/*
 * When the CryptoDialog opens, turns off always-on-top on its parent frame.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TopmostResetListener extends WindowAdapter {
	private static int displayFlag;
	final CryptoDialog frame;
	TopmostResetListener(CryptoDialog f) {
		frame = f;
	}
	
	@Override
	public void windowOpened(WindowEvent e) {
		int i = displayFlag;
		Container c = frame.getParent();
		// When displayFlag is 0, a null parent ends the call. Otherwise the parent is cast to
		// Frame directly.
		if (i == 0) {
			if (c == null) {
				return;
			}
			c = frame.getParent();
		}
		((java.awt.Frame) c).setAlwaysOnTop(false);
	}
}
