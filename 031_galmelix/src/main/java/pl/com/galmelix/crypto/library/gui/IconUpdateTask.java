/*
 * Runnable that restores one tree node of the parent dialog, the node at this task's index. It
 * sets the node's icon from a resource path, makes its label plain, repaints the tree and clears
 * the progress text.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class IconUpdateTask implements Runnable {

	final SignatureDialog2 parent;
	final int index;
	
	IconUpdateTask(SignatureDialog2 parent, int index){
		this.parent = parent;
		this.index = index;
	}
	
	@Override
	public void run() {
		parent.treeHelper.getNodes()[index].getIconLabel().setIcon(new javax.swing.ImageIcon(ResourceLoader.getResource(iconPath)));
		javax.swing.JLabel label = parent.treeHelper.getNodes()[index].getLabel();
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setText(label.getText());
		label.revalidate();
		parent.treeHelper.repaint();
		parent.setProgressText("");
	}

	
	private static final String iconPath;
	static{
		// The path is built once, at class load, by unmasking a char array; intern() returns the
		// pooled copy of the result.
		iconPath = new String(randomMask("".toCharArray())).intern();
		
	}
	private static char[] randomMask(char[] array){
		for (int j = 0; j < array.length; j++) {
			// Each char is XORed with 95 and with a value that repeats every 7 positions; for
			// example, position 0 uses 95^113 = 46.
			array[j] = (char) (array[j] ^ (95 ^ (j%7 == 0 ? 113 : j%7 == 1 ? 62 : j%7 == 2 ? 31 : j%7 == 3 ? 3 : j%7 == 4 ? 102 : j%7 == 5 ? 120 : 66)));
		}
		return array;
	}
	
}
