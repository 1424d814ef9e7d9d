/*
 * Runnable that marks a task row visually: it turns the progress label red, gives the icon label a
 * loaded image, a darker background and red text, and then wraps the icon label in a new tree node
 * appended under the given node. The components are fixed in the constructor, so each run works on
 * the same labels and parent node.
 */
package pl.com.galmelix.crypto.library;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ImageLoader;
import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;
import pl.com.galmelix.crypto.library.helper.Utils;

class ImageIconTask
implements Runnable
{
  final JLabel progressLabel;
  final JLabel iconLabel;
  final TaskListTreeNode treeNode;
  final TaskProcessorRegistry owner;

  ImageIconTask(TaskProcessorRegistry owner, final JLabel progressLabel, final JLabel iconLabel, final TaskListTreeNode treeNode)
  {
    this.owner = owner;
    this.progressLabel = progressLabel;
    this.iconLabel = iconLabel;
    this.treeNode = treeNode;
  }

  @Override
@SuppressWarnings("synthetic-access")
  public void run()
  {
    Utils.setRedForeground(this.progressLabel);
    this.iconLabel.setIcon(new ImageIcon(ImageLoader.loadImage(ImageIconTask.iconResource)));
    Utils.darkenBackground(this.iconLabel);
    Utils.setRedForeground(this.iconLabel);
    // Each run appends a new child node, so running it twice adds the entry twice.
    final TaskListTreeNode node = new TaskListTreeNode(this.iconLabel);
    this.treeNode.add(node);
  }

  private static final String iconResource = ""
;
}
