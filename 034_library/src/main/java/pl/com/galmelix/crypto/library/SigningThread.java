package pl.com.galmelix.crypto.library;

/**
 * The controller's thread for one node: signs (or verifies, counter-signs, time-stamps) the node
 * the user chose, through SignatureTaskProcessor.verifyNode, which clears the controller's
 * reference to it when done.
 */
class SigningThread extends Thread
{
	private final SignatureTaskProcessor processor;
	private final pl.com.galmelix.crypto.library.helper.TaskListTreeNode node;

	SigningThread( SignatureTaskProcessor processor, pl.com.galmelix.crypto.library.helper.TaskListTreeNode node )
	{
		this.processor = processor;
		this.node = node;
	}

	@Override
	public void run()
	{
		// Runs off the event thread. The node is fixed when the thread is made, so a later choice
		// in the window does not change it.
		processor.verifyNode( node );
	}
}
