package pl.com.galmelix.crypto.library;

/**
 * The controller's batch thread: signs the remaining nodes one after another
 * (SignatureTaskProcessor.signAllNodes, which clears the controller's reference to it when done).
 */
class BatchThread extends Thread
{
	private final SignatureTaskProcessor processor;

	BatchThread( SignatureTaskProcessor processor )
	{
		this.processor = processor;
	}

	@Override
	public void run()
	{
		// Runs on this thread, not the event thread, so the window stays responsive while the
		// nodes are signed.
		processor.signAllNodes();
	}
}
