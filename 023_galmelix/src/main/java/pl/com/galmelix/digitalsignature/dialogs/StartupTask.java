package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JFrame;

/** Shows the busy dialog on the event thread; what {@link BusyDialog#main} runs. */
class StartupTask implements Runnable {

	@Override
	public void run() {
		// A new JFrame serves as the dialog's owner and is never shown itself.
		new BusyDialog(new JFrame(), true, null).setVisible(true);
	}
}
