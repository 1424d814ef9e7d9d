/*
 * Marks one step in a SignatureDialog2's step list. It sets the step's icon from a bundled
 * resource, switches the step's label to a plain font, refreshes the layout and clears the
 * dialog's pending message.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class StepIconUpdater implements Runnable {
	private static final String iconPath;
	// decodes the icon path
	static {
		char[] cha = "".toCharArray();
		int[] mask = { 124, 119, 84, 107, 124, 88, 3 };
		for (int i = 0; i < cha.length; i++) {
			cha[i] = (char) (cha[i] ^ (81 ^ mask[i % 7]));
		}
		iconPath = new String(cha).intern();
	}
	final SignatureDialog2 owner;
	/**
	 * Position in dialogHelper.getButtons(). It must be within that array, or run throws.
	 */
	final int stepIndex;
	StepIconUpdater(SignatureDialog2 d, int step) {
		owner = d;
		stepIndex = step;
	}
	@Override
	public void run() {
		owner.dialogHelper.getButtons()[stepIndex].getIconLabel().setIcon(
				new ImageIcon(ResourceLoader.readResource(iconPath)));
		JLabel stepLabel = owner.dialogHelper.getButtons()[stepIndex]
				.getTextLabel();
		stepLabel.setFont(stepLabel.getFont().deriveFont(Font.PLAIN));
		// Sets the same text again and revalidates, so the label is laid out again in the new
		// font.
		stepLabel.setText(stepLabel.getText());
		stepLabel.revalidate();
		owner.dialogHelper.repaint();
		owner.setPendingMessage("");
	}
}
