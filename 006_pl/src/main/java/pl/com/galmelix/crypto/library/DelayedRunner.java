package pl.com.galmelix.crypto.library;

/**
 * Runs the next step of the associated task in its own thread after a short
 * delay.
 */
class DelayedRunner extends Thread {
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
	private DelayedRunner(SignatureTaskProcessor task) {
		this.task = task;
	}

	/**
	 * Thread execution method makes 5 seconds pause and then invokes
	 * <code>SignatureTaskProcessor.continueProcessing()</code> method.
	 */
	@Override
	public void run() {
		try {
			sleep(5000);
			task.continueProcessing();
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

}
