package pl.com.galmelix.crypto.library;

class ProcessCheckRunnable implements Runnable
{
	final CryptoFrame owner;

	ProcessCheckRunnable (final CryptoFrame owner)
	{
		this.owner         = owner;
	}

	// Runnable overrides
	@Override
	public void run()
	{
		final String[] sa = CryptoFrame.getPendingItems();

		final boolean processNotInterrupted = owner.taskView.isProcessRunning();

		if (sa == null)
		{
			if (! processNotInterrupted)
			{
				owner.taskView.resetProcess();
			}

			owner.finishProcessing();

		}
	}
}
