/*
 * When run, creates a new status frame and makes it visible.
 */
package pl.com.galmelix.crypto.library.gui;

final class StatusFrameLauncher implements Runnable {
	@Override
	public void run() {
		new StatusFrame().setVisible(true);
	}
}
