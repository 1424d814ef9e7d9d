package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.handlers.CertHandler;
import pl.com.galmelix.crypto.library.gui.request.OptionsPanel;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;

class PanelResetTask implements Runnable {
	private static final String iconPath;
	final CryptoDialog dialog;
	final int index;
	
	PanelResetTask(CryptoDialog paramCryptoDialog, int paramInt)
	{
		this.dialog = paramCryptoDialog;
		this.index = paramInt;
	}
	
	public void run() {
	    ImageIcon localImageIcon = new ImageIcon(IconLoader.load(iconPath));
	    
	    this.dialog.labels.getButtons()[this.index].getIconLabel().setIcon(localImageIcon);

	JLabel localJLabel = this.dialog.labels.getButtons()[this.index].getLabel();
	    Font localFont = localJLabel.getFont().deriveFont(0);
	    localJLabel.setFont(localFont);
	    localJLabel.setText(localJLabel.getText());
	    localJLabel.revalidate();
	    this.dialog.labels.repaint();
	    this.dialog.setProgressText("");
	    if (this.index == OptionsPanel.keyIndex)
	    {
	      CertHandler localCertHandler = this.dialog.handler;
	      if (localCertHandler != null) {
	        this.dialog.handler.handle();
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
