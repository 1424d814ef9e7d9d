package pl.com.galmelix.crypto.library;

class ProcessCheckRunnable implements Runnable
{
	final SignatureTaskProcessor owner;

	ProcessCheckRunnable (final SignatureTaskProcessor owner)
	{
		this.owner         = owner;
	}

	// Runnable overrides
	@Override
	public void run()
	{
		final String[] sa = SignatureTaskProcessor.getPendingItems();

		final boolean processNotInterrupted = owner.window.isProcessRunning();

		if (sa == null)
		{
			if (! processNotInterrupted)
			{
				owner.window.resetProcess();
			}

			owner.finishProcessing();

		}
	}
}
