package pl.com.galmelix.crypto.library;

/**
 * Thread that runs the associated task.
 */
public class ProcessThread extends Thread {

	/**
	 * Associated task field.
	 */
	private SignatureTaskProcessor task = null;

	/**
	 * Constructor assigns task for the thread.
	 * 
	 * @param task
	 *            task passed as parameter
	 */
	ProcessThread(SignatureTaskProcessor task) {
		this.task = task;
	}

	/**
	 * Thread execution method invokes <code>FeatureGate.runTasks()</code>
	 * method.
	 */
	@Override
	public void run() {
		task.processCurrent();
	}

}
