/*
 * Returns one operation button in the owner's tree renderer to its normal look and may lock the
 * owner's dialog panel. A static initializer derives the icon resource path once. run() loads that
 * icon onto the button at the stored index, sets its label plain, repaints, clears the status text
 * and then decides whether to call lockView.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.icons.ImageResources;
import pl.com.galmelix.crypto.library.gui.output.SignatureStateListener;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

class SignatureResetUpdater implements Runnable {
	
	private static final String iconPath;
	private final int 			index;
	final OperationDialog owner;

	static 
	{
		// decodes the icon path
		char[] chars = "".toCharArray();
		int pos = 0;
		do
		{
			char key;
			// The key repeats every seven characters, so position 9 uses the same key as position
			// 2.
			switch (pos % 7)
			{
			case 0:
				key = '\177';
				break;

			case 1:
				key = 'j';
				break;

			case 2:
				key = '\025';
				break;

			case 3:
				key = 'j';
				break;

			case 4:
				key = 'T';
				break;

			case 5:
				key = '=';
				break;

			default:
				key = 'B';
				break;
			}
			// XOR with 64 XOR the key; applying the same XOR twice restores the char.
			chars[pos] = (char)(chars[pos] ^ (64 ^ key));
			pos++;
		} while (pos < chars.length);
		iconPath = new String(chars).intern();
	}
	
	SignatureResetUpdater(OperationDialog owner, int index) {
		this.owner = owner;
		 this.index = index;
	}

	@Override
	public void run() {
		BaseDialog[] providers = CryptoBaseDialog.getProviders();
		ImageIcon icon = new ImageIcon(ImageResources.readStream(iconPath));
		owner.treeRenderer.getButtons()[index].getIconLabel().setIcon(icon);
		final JLabel label = owner.treeRenderer.getButtons()[index].getTextLabel();
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setText(label.getText());
		label.revalidate();
		owner.treeRenderer.repaint();
		owner.setStatusText("");
		// Without providers, only the key button goes on to the lock step.
		if(providers == null) {
			if (index != OperationPanel.keyIndex) {
				return;
			}
		}
		final SignatureStateListener task = owner.dialogPanel;
			if(providers == null) {
				if (task == null) {
					return;
				}
			}
		// Reached when providers exist, or for the key button when a dialog panel is set.
		owner.dialogPanel.lockView();
	}
}
