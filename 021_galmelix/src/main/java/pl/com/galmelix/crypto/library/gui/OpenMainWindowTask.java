/*
 * Runnable that builds a new SignatureDialog and makes it visible.
 */
package pl.com.galmelix.crypto.library.gui;

final class OpenMainWindowTask implements Runnable {

	@Override
	public void run() {
		new SignatureDialog().setVisible(true);
	}
}
