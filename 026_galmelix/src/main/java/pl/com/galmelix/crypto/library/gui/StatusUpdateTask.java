/*
 * Highlights one button, chosen by index, in bold and shows it alone in the dialog's preview
 * holder. It then builds a progress message for that button and passes it to setProgressText. When
 * the dialog holds a signature, the message describes that signature; otherwise, when a name is
 * set, it describes the name. Message keys, separators and framing all come from the strings table
 * built in the static initializer.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.request.OptionsPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class StatusUpdateTask implements Runnable {
	/**
	 * Filled once by the static initializer; some entries are passed as keys to
	 * MessageManager.getMessage, others are appended as literal text.
	 */
	private static final String[] strings;
	final int index;
	final CryptoDialog dialog;
	
	StatusUpdateTask(CryptoDialog paramCryptoDialog, int paramInt)
	{
		this.dialog = paramCryptoDialog;
		this.index = paramInt;
	}
	
	public void run()
	{
		JLabel localJLabel = this.dialog.labels.getButtons()[this.index].getLabel();
	    // Style 1 is Font.BOLD, the counterpart of the plain font that PanelResetTask sets.
	    Font localFont = localJLabel.getFont().deriveFont(1);
	    localJLabel.setFont(localFont);
	    localJLabel.setText(localJLabel.getText());
	    localJLabel.revalidate();
	    // The holder is emptied before the button is added so it shows only the selected one.
	    CryptoDialog.getPreviewHolder(this.dialog).removeAll();
	    CryptoDialog.getPreviewHolder(this.dialog).add(this.dialog.labels.getButtons()[this.index]);
	    CryptoDialog.getPreviewHolder(this.dialog).repaint();
	    this.dialog.labels.repaint();
	    // strings[11] opens the message and strings[18] closes it whatever branch runs; signature
	    // details take priority over the name, and when both are null only this framing is shown.
	    String str1 = strings[11];
	    String str2 = null;
	    if (this.dialog.signature != null)
	    {
	    	if (this.index == OptionsPanel.modeIndex)
	    	{
	    		str1 = str1 + MessageManager.getMessage(strings[20]) + strings[1] + this.dialog.signature.getCertificateSubject();
	    	}
	    	else if (this.index == OptionsPanel.verifyIndex)
	    	{
	    		// A signature held in memory as a buffer gets a fixed message; otherwise the
	    		// message names the signature file's path.
	    		if (this.dialog.signature.getSignatureBuffer() != null)
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[8]);
	    		}
	    		else
	    		{
	    			str2 = this.dialog.signature.getSignatureFile().getPath();
	    			// Drops the path's first character when it matches the prefix checked here.
	    			if (str2.startsWith(""))
	    			{
	    				str2 = str2.substring(1, str2.length());
	    			}
	    			str1 = str1 + MessageManager.getMessage(strings[19]) + strings[16] + str2;
	    		}
	    	}
	    	else if (this.index == OptionsPanel.certIndex)
	    	{
	    		if (this.dialog.signature.getSignatureBuffer() != null)
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[21]);
	    		}
	    		else
	    		{
	    			str2 = this.dialog.signature.getSignatureFile().getPath();
	    			if (str2.startsWith(""))
	    			{
	    				str2 = str2.substring(1, str2.length());
	    			}
	    			str1 = str1 + MessageManager.getMessage(strings[5]) + strings[2] + str2;
	    		}
	    	}
	    	else if (this.index == OptionsPanel.extraIndex)
	    	{
	    		TimeStampWrapper localTimeStampWrapper = this.dialog.signature.getSignatureTimeStamp();
	    		if (localTimeStampWrapper != null)
	    		{
	    			str1 = str1 + strings[7] + DateUtils.formatDate(localTimeStampWrapper.getTimeStampTime());
	    		}
	    	}
	    	else if (this.index == OptionsPanel.keyIndex)
	    	{
	    		str1 = str1 + MessageManager.getMessage(strings[0]) + strings[3] + this.dialog.signature.getSignatureFile();
	    	}
	    }
	    else if (this.dialog.name != null)
	    {
	    	if (this.index == OptionsPanel.signIndex)
	    	{
	    		// Only the sign entry runs the handler, and it does so before the message is
	    		// built.
	    		if (this.dialog.handler != null)
	    		{
	    			this.dialog.handler.process();
	    		}
	    		// An empty name selects a separate message instead of appending an empty value;
	    		// e.g. name "a.txt" gives the message for strings[12], then strings[2], then
	    		// a.txt.
	    		if (this.dialog.name.length() == 0)
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[4]);
	    		}
	    		else
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[12]) + strings[2] + this.dialog.name;
	    		}
	    	}
	    	else if (this.index == OptionsPanel.encryptIndex)
	    	{
	    		if (this.dialog.name.length() == 0)
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[9]);
	    		}
	    		else
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[6]) + strings[2] + this.dialog.name;
	    		}
	    	}
	    	else if (this.index == OptionsPanel.decryptIndex)
	    	{
	    		if (this.dialog.name.length() == 0)
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[17]);
	    		}
	    		else
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[13]) + strings[2] + this.dialog.name;
	    		}
	    	}
	    	else if (this.index == OptionsPanel.certIndex)
	    	{
	    		if (this.dialog.name.length() == 0)
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[15]);
	    		}
	    		else
	    		{
	    			str1 = str1 + MessageManager.getMessage(strings[14]);
	    			str1 = str1 + strings[2] + this.dialog.name;
	    		}
	    	}
	    	else if (this.index == OptionsPanel.keyIndex)
	    	{
	    		// The key entry shows dialog.label rather than name and has no empty-name case.
	    		str1 = str1 + MessageManager.getMessage(strings[10]) + strings[2] + this.dialog.label;
	    	}
	    }

	    str1 = str1 + strings[18];

	    this.dialog.setProgressText(str1);
	}

	// Decodes the packed status strings: two blocks, each a sequence of
	// length-prefixed chunks XOR-ed with a block key and a position key.
	static
	{
		// Entries are filled in order; count ends as the number of chunks decoded across both
		// blocks.
		String[] arrayOfString = new String[22];
		int count = 0;
		String packed = "";
		int length = packed.length();
		// The first chunk's length is fixed; every later length is read from the char that follows
		// the previous chunk.
		int chunkLength = 14;
		// pos starts at -1 because it is incremented before each chunk, which also steps past the
		// length char on later iterations.
		int pos = -1;
		int blockKey = 88;
		boolean secondBlock = false;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do
			{
				int k;
				switch (i % 7)
				{
				case 0:
					k = 103;
					break;
				case 1:
					k = 70;
					break;
				case 2:
					k = 85;
					break;
				case 3:
					k = 75;
					break;
				case 4:
					k = 88;
					break;
				case 5:
					k = 26;
					break;
				default:
					k = 91;
					break;
				}
				chars[i] = (char) (chars[i] ^ (blockKey ^ k));
				i++;
			} while (i < chars.length);
			arrayOfString[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first block runs out, the loop switches to the second block with its own
			// starting length and key; once the second block runs out, it stops.
			if (secondBlock)
			{
				break;
			}
			packed = "";
			length = packed.length();
			chunkLength = 27;
			pos = -1;
			blockKey = 49;
			secondBlock = true;
		}
		strings = arrayOfString;
	}
}
