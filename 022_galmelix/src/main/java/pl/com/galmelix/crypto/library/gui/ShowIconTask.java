/*
 * A Runnable that updates one tab of a TabbedDialog. It sets that tab's icon from an image loaded
 * by path, sets its text label to a plain font, and revalidates the label. It then repaints the
 * tabs and clears the dialog status. The type given at construction is used as the index into the
 * tab items array.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resource.ImageLoader;

class ShowIconTask implements Runnable {
	
	final TabbedDialog owner;
	private final int type;
	
	private static final String iconPath;
	
	static {
		iconPath = decode("");
	}

	/**
	 * Reverses the character masking of an embedded string.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through five values by index mod 5, so index 6 uses the case 1 key;
			// XOR undoes itself, so the same routine masks and unmasks.
			switch (i % 5) {
			case 0:
				key = 117;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 37;
				break;
			default:
				key = 53;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	ShowIconTask(TabbedDialog owner, int type) {
		this.owner = owner;
		this.type = type;
	}

	@Override
	public void run() {
		owner.tabs.getItems()[type].getIconLabel().setIcon(new ImageIcon(ImageLoader.getImage(iconPath)));
		JLabel label = owner.tabs.getItems()[type].getTextLabel();
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setText(label.getText());
		label.revalidate();
		owner.tabs.repaint();
		owner.setStatus("");
	}
}
