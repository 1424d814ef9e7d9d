/*
 * When run, creates a settings dialog with a null first argument and true, then shows it.
 */
package pl.com.galmelix.crypto.library.gui;

final class KeyDialogLauncher implements Runnable {
	@Override
	public void run() {
		new SettingsDialog(null, true).setVisible(true);
	}
}
