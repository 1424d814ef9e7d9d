package pl.com.galmelix.util.swing;

import javax.swing.JTree;

public class SwingHelper {

	private SwingHelper() {
	}

	/** Expands every node of the tree. */
	public static void showAllNodes(JTree tree) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}
}
