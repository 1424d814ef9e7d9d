/*
 * Carries a tree path, a user object and a tree node, and applies them to the owner in one step.
 * The window updates the node at the path with the value, the owner records the node as current,
 * and the status text shows the node's text.
 */
package pl.com.galmelix.crypto.library;

import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;

class UpdateTreeNodeRunnable implements Runnable
{
	final SignatureTaskProcessor owner;

	private final TreePath        path;
	private final Object          value;
	private final TaskListTreeNode node;

	UpdateTreeNodeRunnable (final SignatureTaskProcessor owner, final TreePath selectedPath, final Object userObject, final TaskListTreeNode node)
	{
		this.owner        = owner;

		this.path       = selectedPath;
		this.value      = (userObject);
		this.node       = node;
	}

	// Runnable overrides
	@Override
	public void run()
	{
		owner.window.updateNode (path, value);
		owner.setCurrentNode (node);

		// The node's text is read after the node is stored as current, so node must not be null.
		owner.window.setStatusText (node.getText());
	}
}
