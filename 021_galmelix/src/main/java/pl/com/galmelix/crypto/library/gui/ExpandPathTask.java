/*
 * When run, expands a path in the signature dialog's tree, so callers can queue the expansion as a
 * task.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ExpandPathTask implements Runnable {
	final SignatureDialog2 window;
	final TreeNode[] pathNodes;

	ExpandPathTask(SignatureDialog2 window, TreeNode[] pathNodes) {
		this.window = window;
		this.pathNodes = pathNodes;
	}
	
	@Override
	public void run() {
		// The node array must run from the root down to the target node, as TreePath expects.
		window.tree.expandPath(new TreePath(pathNodes));
	}
}
