/*
 * Expands the owner's tree along a path given as nodes from root to target, built into a TreePath
 * when run() executes.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class TreePathExpander implements Runnable {
	// fields
	private final TreeNode[] m_pathNodes;
	final OperationDialog owner;

	// constructors
	TreePathExpander(OperationDialog owner, TreeNode[] pathNodes) {
		this.owner 		= owner;
		m_pathNodes = pathNodes;
	}

	// methods
	@Override
	public void run() {
		owner.tree.expandPath(new TreePath(m_pathNodes));
	}
}
