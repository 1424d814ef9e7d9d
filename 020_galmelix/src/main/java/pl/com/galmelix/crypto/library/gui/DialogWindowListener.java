package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Hands a task window's open and close events to the window (021's {@code MainWindowListener} is its twin). */
class DialogWindowListener extends WindowAdapter {

	final CryptoBaseDialog owner;

	DialogWindowListener(CryptoBaseDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		CryptoBaseDialog.dispatchWindowClosing(owner, e);
	}

	@Override
	public void windowOpened(WindowEvent e) {
		CryptoBaseDialog.dispatchWindowOpened(owner, e);
	}
}
