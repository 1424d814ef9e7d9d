/*
 * Runs a save-file flow. It builds a JFileChooser with texts looked up through MessageManager,
 * shows it over parent, and on approval passes the chosen file to owner.writeDataToFile. An
 * Exception raised anywhere in that path is shown in a message dialog and printed instead of
 * propagating out of run.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JFileChooser;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;

class SaveDialogTask implements Runnable {
	SaveDialogTask(BaseDialog owner, BaseDialog parent) {
		this.owner = owner;
		this.parent = parent;
	}

	/**
	 * Holds three keys filled by the static initializer: index 0 is used for the error dialog, 1
	 * for the approve button and 2 for the chooser title.
	 */
	private static final String[] messageKeys;

	@Override
	public void run() {
		// Debug mode is read once, so the whole run uses the same value.
		boolean debug = BaseDialog.isDebugMode();
		try {
			final JFileChooser chooser = new JFileChooser();
			chooser.setApproveButtonText(MessageManager.getMessage(messageKeys[1]));
			// In debug mode the title and the preselected file are skipped, which leaves the
			// chooser's defaults.
			if (debug == false) {
				chooser.setDialogTitle(MessageManager.getMessage(messageKeys[2]));
				if (owner.fileBaseName != null) {
					chooser.setSelectedFile(new File(owner.fileBaseName));
				}
			}
			// Blocks until the chooser closes; cancel or an error result writes nothing.
			int returnVal = chooser.showSaveDialog(parent);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				owner.writeDataToFile(file);
			}
		}
		catch (Exception e) {
			// The exception's message may be null.
			DialogFactory.createMessageDialog(parent, MessageManager.getMessage(messageKeys[0]), e.getMessage()).setVisible(true);
			e.printStackTrace();
		}
	}

	final BaseDialog parent;
	final BaseDialog owner;
	static {
		// decodes the message keys, chunk by chunk, with a rotating XOR mask
		final String[] values = new String[3];
		int index = 0;
		final String encodedKeys = "";
		final int encodedLength = "".length();
		char chunkLength = '\u001a';
		int offset = -1;
		while (true) {
			offset++;
			final char[] textChars = encodedKeys.substring(offset, offset + chunkLength).toCharArray();
			int textIndex = 0;
			// a chunk of at most one char is decoded once before its length is checked
			boolean decodeFirst = textChars.length <= 1;
			while (decodeFirst || textIndex < textChars.length) {
				decodeFirst = false;
				int mask;
				switch (textIndex % 7) {
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 58;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 18;
					break;
				}
				textChars[textIndex] = (char) (textChars[textIndex] ^ (97 ^ mask));
				textIndex++;
			}
			final String newKey = new String(textChars).intern();
			values[index++] = newKey;
			offset += chunkLength;
			if (offset >= encodedLength) {
				break;
			}
			chunkLength = encodedKeys.charAt(offset);
		}
		messageKeys = values;
	}
}
