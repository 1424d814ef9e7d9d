/*
 * Runnable that updates one panel of a SignatureDialog2's panel set: it sets the panel's icon from
 * a resource loaded by path, switches the panel's label to a plain font, repaints the whole set
 * and clears the dialog message. The resource path is decoded once at class load.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class IconUpdateTask implements Runnable
{
	/**
	 * Position in owner.panelSet.getPanels(); run throws an index exception if it falls outside
	 * that array.
	 */
	final int index;
	final SignatureDialog2 owner;
	
	IconUpdateTask(SignatureDialog2 h, int i)
	{
		owner = h;
		index = i;
	}
	
	@Override
	public void run()
	{
		owner.panelSet.getPanels()[index].getCompressible().setIcon(new ImageIcon(ResourceLoader.load(iconPath)));
		JLabel label = owner.panelSet.getPanels()[index].getButtons();
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setText(label.getText());
		label.revalidate();
		owner.panelSet.repaint();
		owner.setMessage("");
	}
	
	private static final String iconPath = decode("", 48);
	
	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		int i = 0;
		do
		{
			chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}
	
	private static int mask(int i)
	{
		switch (i % 7)
		{
			case 0:
				return 30;
			case 1:
				return 115;
			case 2:
				return 65;
			case 3:
				return 45;
			case 4:
				return 94;
			case 5:
				return 8;
			default:
				return 43;
		}
	}
}
