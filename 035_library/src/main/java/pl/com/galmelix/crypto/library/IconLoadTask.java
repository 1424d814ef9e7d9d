/*
 * Runnable that colours a placeholder label red and gives a second label an icon loaded from a
 * fixed resource path. It then darkens that label's background, colours its text red and appends a
 * new tree node wrapping it under the given parent node. The run method works only on the labels
 * and node passed to the constructor; the stored frame is not read there.
 */
package pl.com.galmelix.crypto.library;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ImageLoader;
import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;
import pl.com.galmelix.crypto.library.helper.Utils;

class IconLoadTask implements Runnable {
	final SignatureTaskProcessor frame;
	private final JLabel placeholderLabel;
	private final JLabel iconLabel;
	private final TaskListTreeNode parentNode;
	/**
	 * Resource path handed to ImageLoader.loadImage for the icon placed on iconLabel.
	 */
	private static final String iconPath;
	static {
		// decodes the obfuscated literal; the first character is always processed
		char[] chars = "".toCharArray();
		int n = 0;
		do {
			int n4;
			switch (n % 7) {
			case 0:
				n4 = 1;
				break;
			case 1:
				n4 = 20;
				break;
			case 2:
				n4 = 82;
				break;
			case 3:
				n4 = 19;
				break;
			case 4:
				n4 = 113;
				break;
			case 5:
				n4 = 92;
				break;
			default:
				n4 = 78;
				break;
			}
			chars[n] = (char) (chars[n] ^ (111 ^ n4));
			n++;
		} while (n < chars.length);
		iconPath = new String(chars).intern();
	}
	
	IconLoadTask(SignatureTaskProcessor frame, JLabel placeholderLabel, JLabel iconLabel, 
			final TaskListTreeNode parentNode)
	{		
		this.frame=frame;
		this.placeholderLabel=placeholderLabel;
		this.iconLabel=iconLabel;
		this.parentNode=parentNode;
	}
	@Override
	public void run()
	{
		Utils.setRedForeground(this.placeholderLabel);
		this.iconLabel.setIcon(new ImageIcon(ImageLoader.loadImage(IconLoadTask.iconPath)));
		Utils.darkenBackground(this.iconLabel);
		Utils.setRedForeground(this.iconLabel);
		// Each run creates a fresh node, so running the task twice adds two nodes wrapping the
		// same label.
		final TaskListTreeNode node = new TaskListTreeNode(this.iconLabel);
		this.parentNode.add(node);
	}
}
