/*
 * When run, expands the owner's tree along the path made from the stored node array.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class TreeExpandTask implements Runnable {
    final TreeNode[] pathNodes;
    final SignDialog owner;

    TreeExpandTask(final SignDialog owner, final TreeNode[] nodes) {
        this.owner = owner;
        pathNodes = nodes;
    }

    @Override
    public void run() {
        // The nodes must run from the root downward and be non-empty, because TreePath rejects an
        // empty path.
        owner.tree.expandPath(new TreePath(pathNodes));
    }
}
