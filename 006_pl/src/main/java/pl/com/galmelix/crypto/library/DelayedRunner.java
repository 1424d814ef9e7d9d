package pl.com.galmelix.crypto.library;

/**
 * Runs the next step of the associated task in its own thread after a short
 * delay.
 */
class DelayedRunner extends Thread {
	/**
	 * Associated task field.
	 */
	final FeatureGate task;

	/**
	 * Constructor assigns task for the thread.
	 * 
	 * @param task
	 *            task passed as parameter
	 */
	private DelayedRunner(FeatureGate task) {
		this.task = task;
	}

	/**
	 * Thread execution method makes 5 seconds pause and then invokes
	 * <code>FeatureGate.startNextTask()</code> method.
	 */
	@Override
	public void run() {
		try {
			sleep(5000);
			task.startNextTask();
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

}
