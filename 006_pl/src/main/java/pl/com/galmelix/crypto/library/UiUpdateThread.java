package pl.com.galmelix.crypto.library;

import javax.swing.SwingUtilities;

/**
 * Thread that schedules a <code>UiUpdateRunnable</code> on the Swing event
 * dispatch thread.
 */
public class UiUpdateThread extends Thread {

	/**
	 * Associated task field.
	 */
	final SignatureTaskProcessor task;

	/**
	 * Constructor assigns task for the thread.
	 * 
	 * @param task
	 *            task passed as parameter
	 */
	public UiUpdateThread(SignatureTaskProcessor task) {
		this.task = task;
	}

	/**
	 * Thread execution method passes a <code>UiUpdateRunnable</code> to
	 * <code>SwingUtilities.invokeLater()</code>.
	 */
	@Override
	public void run() {
		Runnable beep = new UiUpdateTask(new UiDispatchThread(task));
		SwingUtilities.invokeLater(beep);

	}

}
