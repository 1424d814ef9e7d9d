package pl.com.galmelix.crypto.library.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hands a task window's open and close events to the window (021's {@code MainWindowListener} is its twin);
 * 022's {@link TreeDialogBase} registers it too.
 */
class DialogWindowListener extends WindowAdapter {

	final CryptoBaseDialog owner;
	/**
	 * The constructor used fixes which owner is set; the other is always null.
	 */
	final TreeDialogBase treeOwner;

	DialogWindowListener(CryptoBaseDialog owner) {
		this.owner = owner;
		this.treeOwner = null;
	}

	DialogWindowListener(TreeDialogBase owner) {
		this.owner = null;
		this.treeOwner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// The tree owner is tested first; the other window events keep WindowAdapter's empty
		// handlers.
		if (treeOwner != null)
			TreeDialogBase.accessCloseWindow(treeOwner, e);
		else
			CryptoBaseDialog.dispatchWindowClosing(owner, e);
	}

	@Override
	public void windowOpened(WindowEvent e) {
		if (treeOwner != null)
			TreeDialogBase.accessShowRoot(treeOwner, e);
		else
			CryptoBaseDialog.dispatchWindowOpened(owner, e);
	}
}
