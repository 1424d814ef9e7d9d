package pl.com.galmelix.crypto.library;

/**
 * Run on the window's thread when a node is done during a "sign all" run: the controller goes on
 * to the next node (SignatureTaskProcessor.continueProcessing).
 */
class VerificationFinishedTask implements Runnable
{
	private final SignatureTaskProcessor processor;

	VerificationFinishedTask( SignatureTaskProcessor processor )
	{
		// Each run calls continueProcessing once, so posting this task twice continues processing
		// twice.
		this.processor = processor;
	}

	@Override
	public void run()
	{
		processor.continueProcessing();
	}
}
