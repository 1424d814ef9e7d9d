/*
 * Runnable that asks the processor's window to update its progress first and its buttons second.
 */
package pl.com.galmelix.crypto.library;

class ProcessRefreshTask implements Runnable {
	final SignatureTaskProcessor frame;
	ProcessRefreshTask(SignatureTaskProcessor frame){
		this.frame = frame;
	}
	@Override
	public void run()
	{
		frame.window.updateProgress();
		frame.window.updateButtons();
	}
}
