package pl.com.galmelix.digitalsignature.dialog;

import javax.swing.JFrame;

/**
 * Opens the progress window on the event thread (in no part; written from its caller,
 * {@link ProgressDialog2#main}).
 */
final class AppStarter implements Runnable {
	@Override
	public void run() {
		// A new hidden frame serves as the parent window.
		new ProgressDialog2(new JFrame(), true, null).setVisible(true);
	}
}
