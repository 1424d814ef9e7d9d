/*
 * Shows a save-file chooser for one of three kinds of dialog and hands the chosen file to that
 * dialog's own writer. Each constructor fills exactly one of owner, controller and cryptoOwner and
 * leaves the other two null. run() tests them in that same order to pick the flag, the suggested
 * file name and the write method. Any exception from the chooser or the write is shown in a
 * message dialog and printed.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;

/**
 * Asks where to save a task window's data and writes it there (031's {@link AbstractCertificateDialog} and 030's
 * {@link AbstractCryptoDialog} open it too).
 */
class SaveFileAction implements Runnable {
	/**
	 * Window the chooser is shown over; it also owns the error dialog.
	 */
	final JDialog parent;
	final BaseDialog owner;
	final AbstractCertificateDialog controller;
	final AbstractCryptoDialog cryptoOwner;

	/**
	 * Message keys for MessageManager: index 0 is the approve-button text, 1 the error dialog
	 * title, 2 the chooser title.
	 */
	private static final String[] messageKeys;
	static {
		// Decodes the XOR-masked message keys
		String[] strings = new String[3];
		int stringIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\f';
		int offset = -1;
		// After the first chunk of twelve chars, each chunk is preceded by one char giving its
		// length; the loop ends once the offset passes the end of the encoded text.
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength)
					.toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 90;
					break;
				case 3:
					key = 107;
					break;
				case 4:
					key = 53;
					break;
				case 5:
					key = 75;
					break;
				default:
					key = 32;
					break;
				}
				// Each char is XORed with 89 and a key that cycles through seven values by
				// position.
				chars[pos] ^= 89 ^ key;
				pos++;
			} while (pos < chars.length);
			strings[stringIndex++] = new String(chars).intern();
			if ((offset += chunkLength) >= encodedLength) {
				break;
			}
			chunkLength = encoded.charAt(offset);
		}
		messageKeys = strings;
	}

	SaveFileAction(BaseDialog owner, BaseDialog parent) {
		this.owner = owner;
		this.controller = null;
		this.cryptoOwner = null;
		this.parent = parent;
	}

	SaveFileAction(AbstractCertificateDialog controller, AbstractCertificateDialog parent) {
		this.owner = null;
		this.controller = controller;
		this.cryptoOwner = null;
		this.parent = parent;
	}

	SaveFileAction(AbstractCryptoDialog owner, AbstractCryptoDialog parent) {
		this.owner = null;
		this.controller = null;
		this.cryptoOwner = owner;
		this.parent = parent;
	}
	@Override
	public void run() {
		// When this flag is true, the chooser keeps its default title and no file name is
		// preselected.
		boolean flags = owner != null ? BaseDialog.isDebugMode()
				: controller != null ? AbstractCertificateDialog.getKeyFlags() != null : AbstractCryptoDialog.getDisplayFlag() != 0;
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setApproveButtonText(MessageManager
					.getMessage(messageKeys[0]));
			if (!flags) {
				chooser.setDialogTitle(MessageManager.getMessage(messageKeys[2]));
				String name = owner != null ? owner.fileBaseName : controller != null ? controller.dataName : cryptoOwner.userName;
				if (name != null) {
					chooser.setSelectedFile(new File(name));
				}
			}
			int result = chooser.showSaveDialog(parent);
			if (result == JFileChooser.APPROVE_OPTION) {
				if (owner != null)
					owner.writeDataToFile(chooser.getSelectedFile());
				else if (controller != null)
					controller.saveStreamToFile(chooser.getSelectedFile());
				else
					cryptoOwner.writeToFile(chooser.getSelectedFile());
			}
		} catch (Exception e) {
			// The error dialog shows the exception's own message as its body.
			DialogFactory.createMessageDialog(parent,
					MessageManager.getMessage(messageKeys[1]),
					e.getMessage()).setVisible(true);
			e.printStackTrace();
		}
	}
}
