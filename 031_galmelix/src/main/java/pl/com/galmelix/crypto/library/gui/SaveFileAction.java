/*
 * Runs a save dialog for a certificate dialog: it opens a JFileChooser and passes the approved
 * file to the controller's saveStreamToFile. Any exception is shown in a message dialog parented
 * to parent, and its stack trace is printed. The texts come from MessageManager through three keys
 * that the static initializer builds once.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JFileChooser;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.ui.dialogs.messages.DialogFactory;

class SaveFileAction implements Runnable {
	
	/**
	 * Three lookup keys for MessageManager: index 0 is the chooser title, index 1 the approve
	 * button text and index 2 the error dialog title.
	 */
	private static final String[] messageKeys;
	static {
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int partLength = 18;
		int offset = -1;
		while (true) {
			offset++;
			char[] data = encoded.substring(offset, offset + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0: mask = 82; break;
					case 1: mask = 87; break;
					case 2: mask = 22; break;
					case 3: mask = 113; break;
					case 4: mask = 30; break;
					case 5: mask = 102; break;
					default: mask = 49; break;
				}
				// Each character is XORed with a fixed value combined with a mask that cycles
				// through seven values by position.
				data[pos] = (char) (data[pos] ^ (75 ^ mask));
				pos++;
			} while (pos < data.length);
			decoded[count++] = new String(data).intern();
			// each following part length is stored in the character after the part
			if ((offset += partLength) < encodedLength) {
				partLength = encoded.charAt(offset);
				continue;
			}
			messageKeys = decoded;
			break;
		}
	}
	
	
	private final AbstractCertificateDialog controller;
	private final AbstractCertificateDialog parent;
	
	SaveFileAction(final AbstractCertificateDialog controller, final AbstractCertificateDialog parent) {
		this.controller = controller;
		this.parent = parent;
	}
	
	@Override
	public void run() {
		final int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
		try {
			final JFileChooser fileChooser = new JFileChooser();
			fileChooser.setApproveButtonText(MessageManager.getMessage(messageKeys[1]));
			// The title and preselected file are applied only when getKeyFlags returns null;
			// otherwise the chooser keeps its defaults apart from the button text.
			if(keyFlags == null) {
				fileChooser.setDialogTitle(MessageManager.getMessage(messageKeys[0]));
				if(controller.dataName != null)
					fileChooser.setSelectedFile(new File(controller.dataName));
			}
			// Cancelling or closing the chooser does nothing, and a failure inside
			// saveStreamToFile ends up in the catch below.
			if(fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
				controller.saveStreamToFile(fileChooser.getSelectedFile());
		} catch(final Exception ex) {
			DialogFactory.createMessageDialog(parent, MessageManager.getMessage(messageKeys[2]), ex.getMessage()).setVisible(true);
			ex.printStackTrace();
		}
	}

}
