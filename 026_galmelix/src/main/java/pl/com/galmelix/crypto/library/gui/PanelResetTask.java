/*
 * Returns one button of the dialog's button set, chosen by index into dialogHelper.getButtons(),
 * to its default look. It loads the icon named by the static iconPath onto the button's icon
 * label, switches the text label back to a plain font, repaints, and clears the dialog's progress
 * text. For the decrypt entry it also asks the dialog's delegate, when one is set, to lock its
 * view.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.output.SignatureStateListener;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class PanelResetTask implements Runnable {
	/**
	 * Resolved once in the static initializer below, so every run reuses the same interned path.
	 */
	private static final String iconPath;
	final CryptoDialog dialog;
	final int index;
	
	PanelResetTask(CryptoDialog dialog, int index)
	{
		this.dialog = dialog;
		this.index = index;
	}
	
	public void run() {
	    ImageIcon icon = new ImageIcon(ResourceLoader.readResource(iconPath));
	    
	    // index must be a valid position in the buttons array, or the lookup throws before any
	    // state changes.
	    this.dialog.dialogHelper.getButtons()[this.index].getIconLabel().setIcon(icon);

	// Re-setting the same text and revalidating makes the label re-measure after the font change.
	JLabel textLabel = this.dialog.dialogHelper.getButtons()[this.index].getTextLabel();
	    Font font = textLabel.getFont().deriveFont(Font.PLAIN);
	    textLabel.setFont(font);
	    textLabel.setText(textLabel.getText());
	    textLabel.revalidate();
	    this.dialog.dialogHelper.repaint();
	    this.dialog.setProgressText("");
	    if (this.index == OperationPanel.decryptIndex)
	    {
	      SignatureStateListener listener = this.dialog.delegate;
	      if (listener != null) {
	        this.dialog.delegate.lockView();
	      }
	    }
	  }
	
	  // Decodes the icon path: each char is XOR-ed with a fixed key and a position key.
	  static
	  {
	    char[] chars = "".toCharArray();
	    int i = 0;
	    do
	    {
	      int k;
	      switch (i % 7)
	      {
	      case 0: 
	        k = 116;
	        break;
	      case 1: 
	        k = 19;
	        break;
	      case 2: 
	        k = 77;
	        break;
	      case 3: 
	        k = 122;
	        break;
	      case 4: 
	        k = 114;
	        break;
	      case 5: 
	        k = 102;
	        break;
	      default: 
	        k = 43;
	        break;
	      }
	      chars[i] = (char) (chars[i] ^ (77 ^ k));
	      i++;
	    } while (i < chars.length);
	    iconPath = new String(chars).intern();
	  }
	}
