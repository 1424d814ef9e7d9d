/*
 * Runnable that defers a showNodeDetails call on the processor, passing the node and flag captured
 * at construction so the call can run later.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;

class NodeUpdateTask implements Runnable {
	final SignatureTaskProcessor frame;
	private final TaskListTreeNode node;
	private final boolean flag;
	NodeUpdateTask(SignatureTaskProcessor frame, final TaskListTreeNode node, boolean flag){
		this.frame=frame;
		this.node=node;
		this.flag=flag;
	}
	@Override
	public void run()
	{
		this.frame.showNodeDetails(this.node, this.flag);
	}
}
