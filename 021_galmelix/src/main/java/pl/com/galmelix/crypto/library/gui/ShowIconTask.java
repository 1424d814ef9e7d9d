/*
 * Runnable that resets the operation button at a given index: it loads an icon resource into the
 * button's icon label, returns its text label to a plain font, repaints and clears the status
 * text. It then calls the delegate's lockView in debug mode, and outside debug mode only for the
 * decrypt index when a delegate is present.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class ShowIconTask implements Runnable {
	final int index;
	final CryptoOperationDialog panel;

	ShowIconTask(CryptoOperationDialog panel, int index) {
		this.panel = panel;
		this.index = index;
	}

	@Override
	public void run() {
		boolean isDebug = BaseDialog.isDebugMode();
		ImageIcon newIcon = new ImageIcon(ResourceLoader.readResource(iconName));
	
		panel.dialogHelper.getButtons()[index].getIconLabel().setIcon(newIcon);
		
		JLabel jLabel = panel.dialogHelper.getButtons()[index].getTextLabel();
		Font font = jLabel.getFont();
		
		jLabel.setFont(font.deriveFont(Font.PLAIN));
		jLabel.setText(jLabel.getText());
		
		boolean b = isDebug;

		jLabel.revalidate();
		panel.dialogHelper.repaint();
		panel.setStatusText("");

		if (!b) {
			if (index != OperationPanel.decryptIndex)
				return;

			if (panel.delegate == null)
				return;
		}

		panel.delegate.lockView();
	}

	/**
	 * Resource name read through ResourceLoader.readResource, built once below with the same
	 * seven-position XOR cycle as RefreshStatusTask.decode, using key 75.
	 */
	private static final String iconName;

	static {
		char[] localCharArray = "".toCharArray();
		int i = 0;
		do {
			int m;
			switch (i % 7) {
				case 0:
					m = 51;
					break;
				case 1:
					m = 1;
					break;
				case 2:
					m = 77;
					break;
				case 3:
					m = 87;
					break;
				case 4:
					m = 83;
					break;
				case 5:
					m = 126;
					break;
				default:
					m = 126;
			}
			localCharArray[i] = (char) (localCharArray[i] ^ (75 ^ m));
			i++;
		} while (i < localCharArray.length);
		iconName = new String(localCharArray).intern();
	}
}
