/*
 * Runnable that turns the title label red, gives the icon label an image read from a resource
 * path, darkens and reddens the icon label, and then adds a new tree node wrapping it under the
 * given node, so the entry shows as marked in the task tree.
 */
package pl.com.galmelix.crypto.library;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;
import pl.com.galmelix.crypto.library.helper.Utils;

class IconNodeAdder implements Runnable {
	final JLabel titleLabel;
	final JLabel iconLabel;
	final TaskListTreeNode treeNode;
	final SignatureTaskProcessor owner;

	IconNodeAdder(SignatureTaskProcessor owner, JLabel titleLabel, JLabel iconLabel, TaskListTreeNode treeNode) {
		this.owner = owner;
		this.titleLabel = titleLabel;
		this.iconLabel = iconLabel;
		this.treeNode = treeNode;
	}

	@Override
	public void run() {
		Utils.setRedForeground(titleLabel);
		iconLabel.setIcon(new ImageIcon(ResourceLoader.readResource(iconPath)));
		Utils.darkenBackground(iconLabel);
		Utils.setRedForeground(iconLabel);
		TaskListTreeNode node = new TaskListTreeNode(iconLabel);
		treeNode.add(node);
	}

	private static final String iconPath = "".intern();
}
