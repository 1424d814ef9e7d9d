/*
 * Shows details for one button of the owner dialog, chosen by index. run sets that button's text
 * label to bold and repaints the dialog helper. It then builds a message and hands it to the
 * owner. Without debug mode the message is the owner's file path. With debug mode it is a fixed
 * prefix plus text chosen by index from the signature or the file path, then a fixed suffix. The
 * text pieces come from a table built once in a static block.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureDetailsUpdater implements Runnable {

	/**
	 * Fourteen entries, filled once by the static block below. run uses them as message prefixes,
	 * labels and a suffix, by fixed index.
	 */
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 44;
		int position = -1;
		int key = 7;
		boolean lastPart = false;
		// Position starts at -1 and is advanced before each substring, so it steps past the length
		// char. First chunk: substring(0, 44). Then position becomes 44. If that is inside the
		// data, the char at 44 gives the next chunk length and reading starts at 45.
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0: {
						mask = 21;
						break;
					}
					case 1: {
						mask = 6;
						break;
					}
					case 2: {
						mask = 36;
						break;
					}
					case 3: {
						mask = 76;
						break;
					}
					case 4: {
						mask = 84;
						break;
					}
					case 5: {
						mask = 81;
						break;
					}
					default: {
						mask = 14;
						break;
					}
				}
				// Each char is XORed with the current key combined with a mask picked by its
				// position modulo 7.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// The second data block uses key 86 and a first chunk of 36. The loop ends when that
			// block is used up.
			if (lastPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 36;
			position = -1;
			key = 86;
			lastPart = true;
		}
		strings = decoded;
	}

	final SignatureDialog2 owner;
	final int index;

	SignatureDetailsUpdater(SignatureDialog2 myOwner, int myIndex) {
		this.owner = myOwner;
		this.index = myIndex;
	}

	@Override
	public void run() {

		boolean debugMode = BaseDialog.isDebugMode();

		// INVALIDATE DETAILS PANE

		try {
			JLabel invalidate = owner.dialogHelper.getButtons()[index].getTextLabel();
			invalidate.setFont(invalidate.getFont().deriveFont(Font.BOLD));
			invalidate.setText(invalidate.getText());
			invalidate.revalidate();
		} catch (Exception we) {
		}

		owner.dialogHelper.repaint();

		// SET DETAILS PANE

		String message = strings[6];

		if (!debugMode) {
			// without the flag only the file path is shown
			message = owner.filePath;
		} else {
			// When a signature is set, the file path branches are skipped. An index that matches
			// no branch adds nothing between the prefix and the suffix.
			if (owner.signature != null) {
				if (index == OperationPanel.hashIndex) {
					message += (strings[5] + owner.signature
							.getCertificateSubject());
				} else if (index == OperationPanel.verifySignIndex) {
					if (owner.signature.getSignatureBuffer() != null) {
						message += (strings[4]);
					} else {
						String path = owner.signature.getSignatureFile().getPath();
						if (path.startsWith(""))
							path = path.substring(1, path.length());
						message += (strings[3] + path);
					}
				} else if (index == OperationPanel.keyIndex) {
					if (owner.signature.getSignatureBuffer() != null) {
						message += (strings[1]);
					} else {
						String path = owner.signature.getSignatureFile().getPath();
						if (path.startsWith(""))
							path = path.substring(1, path.length());
						message += (strings[2] + path);
					}
				} else if (index == OperationPanel.extraIndex) {
					TimeStampWrapper timeStampWrapper = owner.signature
							.getSignatureTimeStamp();
					// With no timestamp, nothing is added for this index.
					if (timeStampWrapper != null)
						message += (strings[9] + DateUtils.formatDate(timeStampWrapper
								.getTimeStampTime()));
				} else if (index == OperationPanel.decryptIndex) {
					message += (strings[7] + owner.signature.getSignatureFile());
				}
			} else if (owner.filePath != null) {
				if (index == OperationPanel.signIndex) {
					if (owner.filePath.length() == 0)
						message += (strings[12]);
					else
						message += (strings[10] + owner.filePath);
				} else if (index == OperationPanel.keyIndex) {
					if (owner.filePath.length() == 0)
						message += (strings[13]);
					else
						message += (strings[0] + owner.filePath);
				} else if (index == OperationPanel.decryptIndex) {
					message += (strings[11] + owner.fileName);
				}
			}
			// The suffix is added in every debug-mode case, even when no branch matched.
			message += (strings[8]);
		}
		owner.setPendingMessage(message);

	}

}
