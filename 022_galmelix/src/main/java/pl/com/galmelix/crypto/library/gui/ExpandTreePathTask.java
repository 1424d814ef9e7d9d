/*
 * A Runnable that expands the owner TabbedDialog's tree along the stored node array, which must
 * list nodes root first, as TreePath expects.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ExpandTreePathTask implements Runnable {
	
	final TabbedDialog owner;
	private final TreeNode[] path;

	ExpandTreePathTask(TabbedDialog owner, TreeNode[] path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		owner.tree.expandPath(new TreePath(path));
	}
}
