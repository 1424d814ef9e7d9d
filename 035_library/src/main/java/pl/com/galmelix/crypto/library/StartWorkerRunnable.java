/*
 * Creates a DelayedStartThread for the owner with a null second argument, stores it in the owner's
 * workerThread field and starts it.
 */
package pl.com.galmelix.crypto.library;

class StartWorkerRunnable implements Runnable
{
	final SignatureTaskProcessor owner;

	StartWorkerRunnable (final SignatureTaskProcessor owner)
	{
		this.owner          = owner;
	}

	// Runnable overrides
	@Override
	public void run()
	{
		try
		{
			owner.workerThread = new DelayedStartThread (owner, null);
			owner.workerThread.start();
		}
		catch (Exception e)
		{
			// The exception is printed and swallowed; if start threw, workerThread is already
			// assigned.
			e.printStackTrace();
		}
	}
}
