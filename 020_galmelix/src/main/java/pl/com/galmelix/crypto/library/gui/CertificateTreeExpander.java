/*
 * Expands a stored node path in the owning dialog's tree when run, so the expansion can be handed
 * off as a Runnable.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class CertificateTreeExpander implements Runnable {

    private final TreeNode[] pathNodes;

    final SigningDialog2 owner;

    CertificateTreeExpander(SigningDialog2 dialog,
            TreeNode[] nodes) {
        owner = dialog;
        pathNodes = nodes;
    }

    public void run() {
        owner.tree.expandPath(new TreePath(pathNodes));
    }
}
