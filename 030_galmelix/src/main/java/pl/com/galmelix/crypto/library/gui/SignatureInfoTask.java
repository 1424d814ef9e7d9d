/*
 * Runnable that brings one operation button of a SignDialog to the front: it bolds the button's
 * label, makes the button the only child of the page panel and repaints. It then builds a progress
 * text from the dialog's signature or file path. The text is a fixed prefix, an operation-specific
 * part and a fixed suffix, using entries from an 18-entry table that is XOR-decoded at class load.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureInfoTask implements Runnable
{
	final int index;
	final SignDialog owner;
	
	SignatureInfoTask(SignDialog h, int i)
	{
		owner = h;
		index = i;
	}
	
	@Override
	public void run()
	{
		JLabel label = owner.dialogHelper.getButtons()[index].getTextLabel();
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText(label.getText());
		label.revalidate();
		// removeAll runs before add so that only this button stays on the page panel.
		SignDialog.getPagePanel(owner).removeAll();
		SignDialog.getPagePanel(owner).add(owner.dialogHelper.getButtons()[index]);
		SignDialog.getPagePanel(owner).repaint();
		owner.dialogHelper.repaint();
		String message = texts[3];
		// With a signature loaded, the index picks which signature detail to show. Without one,
		// only the sign, key and decrypt indices add text, and only if filePath is set. Any other
		// case yields just the prefix plus the suffix.
		if (owner.signature != null)
		{
			if (index == OperationPanel.hashIndex)
			{
				// For example, for the hash index the text is the prefix, then the resolved
				// texts[7], then texts[14], then the certificate subject.
				message += MessageManager.getMessage(texts[7]) + texts[14] + owner.signature.getCertificateSubject();
			}
			else if (index == OperationPanel.verifySignIndex)
			{
				// When a signature buffer exists, a message without a path is used. Otherwise the
				// signature file's path is shown.
				if (owner.signature.getSignatureBuffer() != null)
				{
					message += MessageManager.getMessage(texts[17]);
				}
				else
				{
					String file = owner.signature.getSignatureFile().getPath();
					// If the path starts with the literal prefix, its first character is dropped
					// before display.
					if (file.startsWith("")) file = file.substring(1, file.length());
					message += MessageManager.getMessage(texts[1]) + texts[11] + file;
				}
			}
			else if (index == OperationPanel.keyIndex)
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
				// Without a timestamp, nothing is added for this operation.
				if (stm != null)
				{
					message += texts[16] + DateUtils.formatDate(stm.getTimeStampTime());
				}
			}
			else if (index == OperationPanel.decryptIndex)
			{
				// The File object itself is appended, so its string form is used rather than the
				// path that is trimmed above.
				message += MessageManager.getMessage(texts[9]) + texts[2] + owner.signature.getSignatureFile();
			}
		}
		else if (owner.filePath != null && index == OperationPanel.signIndex)
		{
			// An empty path selects a separate message that shows no path.
			if (owner.filePath.length() == 0)
			{
				message += MessageManager.getMessage(texts[5]);
			}
			else
			{
				message += MessageManager.getMessage(texts[8]) + texts[0] + owner.filePath;
			}
		}
		else if (owner.filePath != null && index == OperationPanel.keyIndex)
		{
			if (owner.filePath.length() == 0)
			{
				message += MessageManager.getMessage(texts[10]);
			}
			else
			{
				message += MessageManager.getMessage(texts[13]) + texts[0] + owner.filePath;
			}
		}
		else if (owner.filePath != null && index == OperationPanel.decryptIndex)
		{
			message += MessageManager.getMessage(texts[15]) + texts[0] + owner.filePath;
		}
		// The suffix is always appended, so the dialog receives the prefix plus suffix even when
		// no branch matched.
		message += texts[6];
		owner.setProgressText(message);
	}
	
	private static final String[] texts;
	
	static
	{
		String[] decoded = new String[18];
		// The first packed string fills from index 0 with key 22; the second continues at the
		// returned index with key 37. Together they must yield exactly 18 entries.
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
			// The numeric value of this char gives the length of the next entry, which starts
			// right after it.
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
			// Each char is XORed with key ^ mask(i) and the result is interned.
			chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}
	
	private static int mask(int i)
	{
		// A seven-step cycle: position 7 uses the same value as position 0.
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
