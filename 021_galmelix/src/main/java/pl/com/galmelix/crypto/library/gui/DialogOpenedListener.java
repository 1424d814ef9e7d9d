/*
 * When the dialog opens, clears the always-on-top flag of its parent frame. Outside debug mode, a
 * dialog without a parent is left alone.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogOpenedListener extends WindowAdapter {
	@Override
	public void windowOpened(WindowEvent e) {
		if (BaseDialog.isNotDebugMode()) {
			if (owner.getParent() == null) {
				return;
			}
		}
		((java.awt.Frame) owner.getParent()).setAlwaysOnTop(false);
	}

	final CryptoOperationDialog owner;

	DialogOpenedListener(CryptoOperationDialog owner) {
		this.owner = owner;
	}
}
