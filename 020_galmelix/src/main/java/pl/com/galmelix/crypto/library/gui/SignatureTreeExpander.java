/*
 * Expands a stored node path in the owning SigningDialog's tree when run, letting the expansion be
 * handed off as a Runnable to execute later.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class SignatureTreeExpander implements Runnable {

    private final TreeNode[] pathNodes;

    final SigningDialog owner;

    SignatureTreeExpander(SigningDialog owner,
            TreeNode[] pathNodes) {
        this.owner = owner;
        this.pathNodes = pathNodes;
    }

    public void run() {
        owner.tree.expandPath(new TreePath(pathNodes));
    }
}
