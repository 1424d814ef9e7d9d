/*
 * Marks one operation button as current and writes a status line describing it. run() sets the
 * button's label bold, puts that button alone in the owner's detail container, then builds the
 * text from a message table filled once by the static initializer. Providers take precedence, then
 * a loaded signature, then the output or input name.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

class SignatureStatusUpdater implements Runnable {
	final OperationDialog owner;
	// fields
	private static final String[] messages;
	private final int 			  index;

	// constructors
	SignatureStatusUpdater(OperationDialog owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	// methods
	@Override
	public void run() {

		final JLabel label  = owner.treeRenderer.getButtons()[index].getTextLabel();
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText(label.getText());
		label.revalidate();

		// Clearing first leaves the selected button as the container's only child; Swing's add
		// also detaches it from any earlier parent.
		OperationDialog.getDetailContainer(owner).removeAll();
		BaseDialog[] providers = CryptoBaseDialog.getProviders();
		OperationDialog.getDetailContainer(owner).add(owner.treeRenderer.getButtons()[index]);
		OperationDialog.getDetailContainer(owner).repaint();
		owner.treeRenderer.repaint();

		String text = messages[10];

		// The do-while(false) is a block that break can leave, so every chosen case still reaches
		// the closing message appended after it.
		do {
			// with providers present only the output name is shown
			if (providers != null) {
				owner.setStatusText(owner.outputName);
				// Returning rather than breaking also skips the suffix added at the end.
				return;
			}
			// A loaded signature takes precedence over any output name; an index matching none of
			// these cases adds nothing.
			if (owner.signature != null) {
				if (index == OperationPanel.exportIndex) {
					text += MessageManager.getMessage(messages[8]) + messages[1] + owner.signature.getCertificateSubject();
					break;
				}
				if (index == OperationPanel.verifyIndex) {
					if (owner.signature.getSignatureBuffer() != null) {
						text += MessageManager.getMessage(messages[6]);
						break;
					}
					String name = owner.signature.getSignatureFile().getPath();
					if (name.startsWith("")) {
						name = name.substring(1, name.length());
					}
					text = text + MessageManager.getMessage(messages[0]) + messages[11] + name;
					break;
				}
				if (index == OperationPanel.certIndex) {
					if (owner.signature.getSignatureBuffer() != null) {
						text += MessageManager.getMessage(messages[3]);
						break;
					}
					String fileName = owner.signature.getSignatureFile().getPath();
					if (fileName.startsWith("")) {
						fileName = fileName.substring(1, fileName.length());
					}
					text = text + MessageManager.getMessage(messages[14]) + messages[2] + fileName;
					break;
				}
				if (index == OperationPanel.optionalIndex) {
					TimeStampWrapper tst = owner.signature.getSignatureTimeStamp();
					if (tst == null) {
						break;
					}
					text += messages[18] + DateUtils.formatDate(tst.getTimeStampTime());
					break;
				}
				if (index == OperationPanel.keyIndex) {
					text += MessageManager.getMessage(messages[5]) + messages[13] + owner.signature.getSignatureFile();
				}
				break;
			}
			// With neither signature nor output name, the status holds just the first and last
			// messages.
			if (owner.outputName == null) {
				break;
			}
			if (index == OperationPanel.signIndex) {
				if (owner.dialogPanel != null) {
					// Signing is enabled only when a dialog panel exists; the message is added
					// either way.
					owner.dialogPanel.enableSigning();
				}
				// An empty output name selects a message without a name; otherwise a separator and
				// the name follow the message.
				text += owner.outputName.length() == 0 ?
					MessageManager.getMessage(messages[7]) :
					MessageManager.getMessage(messages[9]) + messages[2] + owner.outputName;
				break;
			}
			if (index == OperationPanel.encryptIndex) {
					text += owner.outputName.length() == 0 ?
						MessageManager.getMessage(messages[20]) :
							MessageManager.getMessage(messages[19]) + messages[2] + owner.outputName;
					break;
			}
			if (index == OperationPanel.decryptIndex) {
					text += owner.outputName.length() == 0 ?
						MessageManager.getMessage(messages[4]) :
							MessageManager.getMessage(messages[17]) + messages[2] + owner.outputName;
					break;
			}
			// The cert index also matched above, but that case only runs when a signature is
			// loaded.
			if (index == OperationPanel.certIndex) {
					text += owner.outputName.length() == 0 ?
						MessageManager.getMessage(messages[15]) :
						MessageManager.getMessage(messages[12]) + messages[2] + owner.outputName;
					break;
			}
			if (index == OperationPanel.keyIndex) {
				text += MessageManager.getMessage(messages[21]) + messages[2] + owner.inputName;
			}
		} while (false);
		text += messages[16];
		owner.setStatusText(text);
		
	}

	static 
	{
		// decodes the message table; parts after the first block use the second mask
		String[] table = new String[22];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\021';
		int pos = -1;
		int mask = 10;
		boolean secondBlock = false;
		while (true)
		{
			// pos starts at -1, so the first part spans chars 0 to 16; pos then becomes 17, the
			// char there gives the next length, and the next part starts at 18.
			String part = data.substring(++pos, pos + partLength);
			char[] chars = part.toCharArray();
			int charIndex = 0;
			do
			{
				char key;
				switch (charIndex % 7)
				{
				case 0:
					key = 'O';
					break;

				case 1:
					key = '.';
					break;

				case 2:
					key = 'X';
					break;

				case 3:
					key = '$';
					break;

				case 4:
					key = '@';
					break;

				case 5:
					key = 't';
					break;

				default:
					key = 'S';
					break;
				}
				// Each char is XORed with the block's mask XOR a key that repeats every seven
				// positions.
				chars[charIndex] = (char)(chars[charIndex] ^ (mask ^ key));
				charIndex++;
			} while (charIndex < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength)
			{
				partLength = data.charAt(pos);
				continue;
			}
			// After the first block the loop restarts on a second data string with mask 83,
			// appending to the same table; finishing that block publishes the table.
			if (secondBlock)
			{
				messages = table;
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\021';
			pos = -1;
			mask = 83;
			secondBlock = true;
		}
	}
}
