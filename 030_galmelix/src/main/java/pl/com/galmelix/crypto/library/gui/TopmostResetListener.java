package pl.com.galmelix.crypto.library.gui;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TopmostResetListener extends WindowAdapter {
	final CryptoDialog frame;
	TopmostResetListener(CryptoDialog f) {
		frame = f;
	}
	
	@Override
	public void windowOpened(WindowEvent e) {
		int i = AbstractCryptoDialog.getDisplayFlag();
		Container c = frame.getParent();
		if (i == 0) {
			if (c == null) {
				return;
			}
			c = frame.getParent();
		}
		((ParentFrame) c).setAlwaysOnTop(false);
	}
}
