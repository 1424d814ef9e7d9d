/*
 * Runnable that expands, in the panel's tree, the path formed by the given node array from first
 * to last node.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ExpandTreePathTask implements Runnable {
	final TreeNode[] nodes;
	final CryptoOperationDialog panel;
				
	ExpandTreePathTask(CryptoOperationDialog panel, TreeNode[] nodes) {
		this.panel = panel;
		this.nodes = nodes;
	}

	@Override
	public void run() {
		panel.tree.expandPath(new TreePath(nodes));
	}
}
