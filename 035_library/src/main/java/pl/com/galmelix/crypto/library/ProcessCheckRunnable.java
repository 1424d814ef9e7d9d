/*
 * When SignatureTaskProcessor.getMarker returns null, this makes the owner's window visible if it
 * is hidden and then calls the owner's isFinished; otherwise it does nothing.
 */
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
		final String[] sa = SignatureTaskProcessor.getMarker();

		final boolean processNotInterrupted = owner.window.isVisible();

		if (sa == null)
		{
			if (! processNotInterrupted)
			{
				owner.window.setVisible( true );
			}

			owner.isFinished();

		}
	}
}
