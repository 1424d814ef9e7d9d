package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureInfoTask implements Runnable
{
	final int index;
	final SignatureDialog2 owner;
	
	SignatureInfoTask(SignatureDialog2 h, int i)
	{
		owner = h;
		index = i;
	}
	
	@Override
	public void run()
	{
		JLabel label = owner.panelSet.getPanels()[index].getButtons();
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText(label.getText());
		label.revalidate();
		SignatureDialog2.getDetailPanel(owner).removeAll();
		SignatureDialog2.getDetailPanel(owner).add(owner.panelSet.getPanels()[index]);
		SignatureDialog2.getDetailPanel(owner).repaint();
		owner.panelSet.repaint();
		String message = texts[3];
		if (owner.signature != null)
		{
			if (index == OperationPanel.pathIndex)
			{
				message += MessageManager.getMessage(texts[7]) + texts[14] + owner.signature.getCertificateSubject();
			}
			else if (index == OperationPanel.verifyIndex)
			{
				if (owner.signature.getSignatureBuffer() != null)
				{
					message += MessageManager.getMessage(texts[17]);
				}
				else
				{
					String file = owner.signature.getSignatureFile().getPath();
					if (file.startsWith("")) file = file.substring(1, file.length());
					message += MessageManager.getMessage(texts[1]) + texts[11] + file;
				}
			}
			else if (index == OperationPanel.passwordIndex)
			{
				if (owner.signature.getSignatureBuffer() != null)
				{
					message += MessageManager.getMessage(texts[4]);
				}
				else
				{
					String file = owner.signature.getSignatureFile().getPath();
					if (file.startsWith("")) file = file.substring(1, file.length());
					message += MessageManager.getMessage(texts[12]) + texts[0] + file;
				}
			}
			else if (index == OperationPanel.extraIndex)
			{
				TimeStampWrapper stm = owner.signature.getSignatureTimeStamp();
				if (stm != null)
				{
					message += texts[16] + DateUtils.formatDate(stm.getTimeStampTime());
				}
			}
			else if (index == OperationPanel.fileIndex)
			{
				message += MessageManager.getMessage(texts[9]) + texts[2] + owner.signature.getSignatureFile();
			}
		}
		else if (owner.outputPath != null && index == OperationPanel.signIndex)
		{
			if (owner.outputPath.length() == 0)
			{
				message += MessageManager.getMessage(texts[5]);
			}
			else
			{
				message += MessageManager.getMessage(texts[8]) + texts[0] + owner.outputPath;
			}
		}
		else if (owner.outputPath != null && index == OperationPanel.passwordIndex)
		{
			if (owner.outputPath.length() == 0)
			{
				message += MessageManager.getMessage(texts[10]);
			}
			else
			{
				message += MessageManager.getMessage(texts[13]) + texts[0] + owner.outputPath;
			}
		}
		else if (owner.outputPath != null && index == OperationPanel.fileIndex)
		{
			message += MessageManager.getMessage(texts[15]) + texts[0] + owner.keyAlias;
		}
		message += texts[6];
		owner.setMessage(message);
	}
	
	private static final String[] texts;
	
	static
	{
		String[] decoded = new String[18];
		int count = unpack("", 4, 22, decoded, 0);
		unpack("", 29, 37, decoded, count);
		texts = decoded;
	}
	
	// Splits a packed table (first entry of the given length, each later entry
	// prefixed by its length char) and decodes every entry into target.
	private static int unpack(String packed, int firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			target[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) return count;
			length = packed.charAt(pos);
			pos++;
		}
	}
	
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
				return 3;
			case 1:
				return 38;
			case 2:
				return 113;
			case 3:
				return 69;
			case 4:
				return 33;
			case 5:
				return 46;
			default:
				return 25;
		}
	}
}
