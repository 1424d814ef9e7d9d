/*
 * Runnable that highlights the operation button at a given index and rebuilds the dialog's status
 * line for it. It bolds that button's text label, places the button alone in the preview panel and
 * repaints the dialog helper. When BaseDialog.isNotDebugMode() is false the status becomes the
 * panel's file path as is; otherwise a message is assembled from a string table, choosing its text
 * by the index and by whether a signature is set (certificate subject, signature buffer or file,
 * timestamp) or else by the panel's file path. The table is filled once by the static initializer
 * through decode.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class RefreshStatusTask implements Runnable {
	/**
	 * Position of the button in dialogHelper.getButtons(), also compared against the
	 * OperationPanel index constants to choose the message.
	 */
	final int index;
	final CryptoOperationDialog panel;
		
	RefreshStatusTask(CryptoOperationDialog panel, int index) {
		this.panel = panel;
		this.index = index;
	}

	@Override
	public void run() {
		JLabel textLabel = panel.dialogHelper.getButtons()[index].getTextLabel();
		Font font = textLabel.getFont();
		
		textLabel.setFont(font.deriveFont(Font.BOLD));
		textLabel.setText(textLabel.getText());
		// Revalidating after the font change lets the layout account for the new size of the bold
		// text.
		textLabel.revalidate();

		boolean notDebugMode = BaseDialog.isNotDebugMode();

		// The preview panel is emptied first so that after the add below it holds only the button
		// for this index.
		CryptoOperationDialog.getPreviewPanel(panel).removeAll();
		CryptoOperationDialog.getPreviewPanel(panel).add(panel.dialogHelper.getButtons()[index]);
		CryptoOperationDialog.getPreviewPanel(panel).repaint();
		
		boolean isNotDebug = notDebugMode;
		panel.dialogHelper.repaint();

		String message = messageKeys[20];
		// In this case no message is assembled: the status is the raw filePath and the method
		// returns.
		if (!isNotDebug) {
			panel.setStatusText(panel.filePath);
			return;
		}

		// A set signature takes priority, since the file-path branch runs only when signature is
		// null; an index matching no constant, or both fields null, leaves only the prefix entry
		// 20 and the closing entry 2.
		if (panel.signature != null) {
			if (index == OperationPanel.hashIndex) {
				message += MessageManager.getMessage(messageKeys[0]) + messageKeys[19] +
				           panel.signature.getCertificateSubject();
			} else if (index == OperationPanel.verifySignIndex) {
				// A signature held as a buffer gets a fixed message; otherwise the signature
				// file's path is appended after separator entry 9.
				if (panel.signature.getSignatureBuffer() != null) {
					message += MessageManager.getMessage(messageKeys[17]);
				} else {
					String signatureFile = panel.signature.getSignatureFile().getPath();

					if (signatureFile.startsWith("")) {
						signatureFile = signatureFile.substring(1, signatureFile.length());
					}

					message += MessageManager.getMessage(messageKeys[5]) + messageKeys[9] +
							signatureFile;
				}
			} else if (index == OperationPanel.keyIndex) {
				if (panel.signature.getSignatureBuffer() != null) {
					message += MessageManager.getMessage(messageKeys[18]);
				} else {
					String signatureFile = panel.signature.getSignatureFile().getPath();

					if (signatureFile.startsWith("")) {
						signatureFile = signatureFile.substring(1, signatureFile.length());
					}

					message += MessageManager.getMessage(messageKeys[13]) + messageKeys[21] +
							signatureFile;
				}
			} else if (index == OperationPanel.extraIndex) {
				// Nothing is added for this index when the signature carries no timestamp.
				TimeStampWrapper timestampInf = panel.signature.getSignatureTimeStamp();

				if (timestampInf != null) {
					message += messageKeys[8] +
							DateUtils.formatDate(timestampInf.getTimeStampTime());
				}
			} else if (index == OperationPanel.decryptIndex) {
				// The object returned by getSignatureFile is concatenated directly, so its
				// toString form appears rather than a trimmed path.
				message += MessageManager.getMessage(messageKeys[15]) + messageKeys[6] + panel.signature.getSignatureFile();
			}
		} else if (panel.filePath != null) {
			if (index == OperationPanel.signIndex) {
				// For the sign index the delegate, when present, is told to enable signing before
				// the message is built.
				if (panel.delegate != null)
					panel.delegate.enableSigning();

				// An empty filePath selects a message without a path; a non-empty one appends the
				// path after separator entry 21.
				if (panel.filePath.length() == 0) {
					message += MessageManager.getMessage(messageKeys[14]);
				} else {
					message += MessageManager.getMessage(messageKeys[10]) +
									   messageKeys[21] + panel.filePath;
				}
			} else if (index == OperationPanel.encryptFileIndex) {
				if (panel.filePath.length() == 0) {
					message += MessageManager.getMessage(messageKeys[7]);
				} else {
					message += MessageManager.getMessage(messageKeys[12]) +
									  messageKeys[21] + panel.filePath;
				}
			} else if (index == OperationPanel.decryptFileIndex) {
				if (panel.filePath.length() == 0) {
					message += MessageManager.getMessage(messageKeys[4]);
				} else {
					message += MessageManager.getMessage(messageKeys[3]) +
									   messageKeys[21] + panel.filePath;
				}
			} else if (index == OperationPanel.keyIndex) {
				if (panel.filePath.length() == 0) {
					message += MessageManager.getMessage(messageKeys[16]);
				} else {
					message += MessageManager.getMessage(messageKeys[11]) + messageKeys[21] +
							panel.filePath;
				}
			} else if (index == OperationPanel.decryptIndex) {
				message += MessageManager.getMessage(messageKeys[1]) + messageKeys[21] + panel.filePath;
			}
		}

		// Entry 2 closes every assembled message, whichever branch ran.
		message += messageKeys[2];

		panel.setStatusText(message);
	}

	/**
	 * Table of 22 strings addressed by fixed positions above; some entries are keys passed to
	 * MessageManager.getMessage, others are concatenated into the message as they are.
	 */
	private static final String[] messageKeys;

	static {
		String[] decoded = new String[22];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 27;
		int position = -1;
		int key = 118;
		boolean lastBlock = false;

		// Each segment is preceded by a character holding its length
		while (true) {
			// Steps past the length character before a segment, or from -1 to 0 on the first pass
			// of a block.
			position++;
			decoded[count++] = decode(encoded.substring(position, position + segmentLength), key);
			position += segmentLength;
			// While characters remain, the character at position gives the length of the next
			// segment.
			if (position < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			// The second block is the last, so its exhaustion ends filling the table.
			if (lastBlock) {
				break;
			}
			// The remaining entries come from a second block with its own key
			encoded = "";
			encodedLength = "".length();
			segmentLength = 14;
			position = -1;
			key = 43;
			lastBlock = true;
		}
		
		messageKeys = decoded;
	}

	/**
	 * XORs each character with the key combined with a factor that cycles every seven positions,
	 * then interns the resulting string.
	 */
	private static String decode(String segment, int key) {
		char[] localCharArray = segment.toCharArray();
		int i = 0;
		do {
			int m;
			switch (i % 7) {
				case 0: m = 7; break;
				case 1: m = 89; break;
				case 2: m = 7; break;
				case 3: m = 27; break;
				case 4: m = 114; break;
				case 5: m = 75; break;
				default: m = 16; break;
			}
			// For example at i = 8, i % 7 is 1, so that character is XORed with key ^ 89.
			localCharArray[i] = (char) (localCharArray[i] ^ (key ^ m));
			i++;
		} while (i < localCharArray.length);
		return new String(localCharArray).intern();
	}

}
