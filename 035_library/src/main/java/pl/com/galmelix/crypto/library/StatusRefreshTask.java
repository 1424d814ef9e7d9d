/*
 * Runnable that asks the processor's window to refresh its status when run.
 */
package pl.com.galmelix.crypto.library;

class StatusRefreshTask implements Runnable {
	final SignatureTaskProcessor frame;
	StatusRefreshTask(SignatureTaskProcessor frame){
		this.frame = frame;
	}
	@Override
	public void run()
	{
		frame.window.updateStatus();
	}
}
