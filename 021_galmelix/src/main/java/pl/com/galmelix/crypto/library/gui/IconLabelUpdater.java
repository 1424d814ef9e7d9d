/*
 * Restyles one button of the owner dialog's helper, chosen by index: it gives the button an icon
 * loaded from a fixed resource, sets its text label back to plain weight, repaints the helper and
 * resets the owner's pending message. It undoes the bold styling that SignatureDetailsUpdater
 * applies to the same label.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class IconLabelUpdater implements Runnable {

	/**
	 * Resource name that run passes to ResourceLoader.readResource; it is computed once when the
	 * class loads.
	 */
	private static final String iconPath;

	// decodes the icon resource name
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			// Each char is XORed with 15 combined with a mask picked by its position modulo 7, so
			// the mask pattern repeats every seven chars.
			switch (i % 7) {
				case 0: {
					mask = 112;
					break;
				}
				case 1: {
					mask = 29;
					break;
				}
				case 2: {
					mask = 49;
					break;
				}
				case 3: {
					mask = 53;
					break;
				}
				case 4: {
					mask = 84;
					break;
				}
				case 5: {
					mask = 105;
					break;
				}
				default: {
					mask = 68;
					break;
				}
			}
			chars[i] = (char) (chars[i] ^ (15 ^ mask));
			i++;
		} while (i < chars.length);
		iconPath = new String(chars).intern();
	}

	final SignatureDialog2 owner;
	final int index;

	IconLabelUpdater(SignatureDialog2 actualOwner, int actualIndex) {
		this.owner = actualOwner;
		this.index = actualIndex;
	}

	@Override
	public void run() {

		// The index must be valid for getButtons(), or this line throws before any restyling
		// happens.
		owner.dialogHelper.getButtons()[index].getIconLabel().setIcon(
				new ImageIcon(ResourceLoader.readResource(iconPath)));

		JLabel invalidate = owner.dialogHelper.getButtons()[index].getTextLabel();
		// Setting the text again and revalidating makes the layout re-measure the label with the
		// new font.
		invalidate.setFont(invalidate.getFont().deriveFont(Font.PLAIN));
		invalidate.setText(invalidate.getText());
		invalidate.revalidate();

		owner.dialogHelper.repaint();

		owner.setPendingMessage("");

	}

}
