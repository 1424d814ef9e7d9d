/*
 * Relays window-closing and window-opened events, each with the owning BaseDialog, to the matching
 * static dispatch methods on BaseDialog. Other window events keep WindowAdapter's empty defaults.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowListener extends WindowAdapter {
	@Override
	public void windowClosing(WindowEvent e) {
		BaseDialog.dispatchWindowClosing(owner, e);
	}

	@Override
	public void windowOpened(WindowEvent e) {
		BaseDialog.dispatchWindowOpened(owner, e);
	}

	final BaseDialog owner;

	MainWindowListener(BaseDialog owner) {
		this.owner = owner;
	}
}
