/*
 * Opens a modal ProgressDialog2, owned by a new JFrame, when run.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JFrame;

final class DialogLauncher implements Runnable {
	@Override
	public void run() {
		new ProgressDialog2(new JFrame(), true, null).setVisible(true);
	}
}
