package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hands an {@link AbstractCertificateDialog} window's open and close events to the window (in no part;
 * written from the base's lines, as 021's {@code MainWindowListener} does for its base).
 */
class WindowListenerAdapter extends WindowAdapter {

	final AbstractCertificateDialog owner;

	WindowListenerAdapter(AbstractCertificateDialog owner) {
		this.owner = owner;
	}

	/**
	 * Closing goes through the base's static dispatcher; other window events keep WindowAdapter's
	 * empty defaults.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		AbstractCertificateDialog.dispatchClosing(owner, e);
	}

	/**
	 * AWT fires windowOpened only once, the first time the window is made visible.
	 */
	@Override
	public void windowOpened(WindowEvent e) {
		AbstractCertificateDialog.dispatchOpened(owner, e);
	}
}
