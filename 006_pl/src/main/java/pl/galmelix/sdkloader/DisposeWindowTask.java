/*
 * Hides and then disposes the dialog returned by SdkLoader.getProgressDialog, fetching it again
 * for each of the two calls.
 */
package pl.galmelix.sdkloader;

class DisposeWindowTask implements Runnable
{
	final SdkLoader owner;

	DisposeWindowTask(SdkLoader owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		SdkLoader.getProgressDialog().setVisible(false);
		SdkLoader.getProgressDialog().dispose();
	}
}
