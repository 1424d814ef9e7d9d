/*
 * Lets the user pick a save location in a Swing file chooser and passes the chosen file to the
 * owner dialog's writeDataToFile, with any failure shown in an error dialog over parent. The
 * chooser's texts come from message keys that the static initializer builds once, when the class
 * loads.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JFileChooser;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.ui.dialogs.messages.ErrorDialogs;

class SaveFileAction implements Runnable {
	private static final String[] messageKeys;
	final KeyCertDialog parent;
	final KeyCertDialog owner;

	SaveFileAction(KeyCertDialog owner, KeyCertDialog parent) {
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	public void run() {
		// The dialog title and the preselected file from owner.payload are applied only when guard
		// flags are present.
		boolean g = KeyCertDialog.getGuardFlags() != null;
		try {
			JFileChooser fc = new JFileChooser();
			fc.setApproveButtonText(MessageManager.getMessage(messageKeys[1]));
			if (g) {
				fc.setDialogTitle(MessageManager.getMessage(messageKeys[0]));
				if (owner.payload != null)
					fc.setSelectedFile(new File(owner.payload));
			}
			// This blocks until the chooser closes, and only APPROVE_OPTION writes, so cancelling
			// leaves the owner untouched.
			int r = fc.showSaveDialog(parent);
			if (r == JFileChooser.APPROVE_OPTION)
				owner.writeDataToFile(fc.getSelectedFile());
		} catch (Exception e) {
			ErrorDialogs.createErrorDialog(parent, MessageManager.getMessage(messageKeys[2]),
					e.getMessage()).setVisible(true);
			e.printStackTrace();
		}
	}

	static {
		// decodes the message keys, chunk by chunk
		String[] appendable = new String[3];
		int v = 0;
		int u = "".length();
		int t = -1;
		char s = '\u0012';
		String m = "";
		while (true) {
			t++;
			char[] ca = m.substring(t, t + s).toCharArray();
			int i = 0;
			do {
				int k;
				switch (i % 7) {
				case 0:
					k = 60;
					break;
				case 1:
					k = 25;
					break;
				case 2:
					k = 91;
					break;
				case 3:
					k = 61;
					break;
				case 4:
					k = 76;
					break;
				case 5:
					k = 82;
					break;
				default:
					k = 38;
					break;
				}
				// Each character is XORed with 95 ^ k, where k cycles through seven values by
				// position.
				ca[i] = (char) (ca[i] ^ (95 ^ k));
				i++;
			} while (i < ca.length);
			appendable[v++] = new String(ca).intern();
			// After a chunk, the character right after it gives the length of the next chunk.
			if ((t += s) < u) {
				s = m.charAt(t);
			} else
				break;
		}
		messageKeys = appendable;
	}
}
