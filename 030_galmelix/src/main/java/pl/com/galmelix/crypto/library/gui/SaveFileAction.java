/*
 * Lets the user pick a file in a Swing save dialog and passes the chosen file to the owner
 * dialog's writeToFile. Any exception is shown in a message dialog over the parent window.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialog.DialogFactory;

class SaveFileAction implements Runnable {
	/**
	 * Lookup keys for MessageManager: index 0 gives the chooser title, 1 the approve-button label
	 * and 2 the error-dialog title.
	 */
	private static final String[] messageKeys;
	// decodes the message keys; each part after the first is preceded by its length
	static {
		String[] keys = new String[3];
		String keyString = "";
		int keyStringLength = keyString.length();
		int keyLength = 18;
		int[] mask = { 127, 101, 45, 83, 110, 21, 66 };
		int x = -1;
		int index = 0;
		// With the first length of 18, chars 0 to 17 form key 0, char 18 holds the next key's
		// length, and x++ starts that key at char 19.
		while (true) {
			x++;
			char[] cha = keyString.substring(x, x + keyLength).toCharArray();
			for (int i = 0; i < cha.length; i++) {
				// The mask index restarts at 0 for each key and repeats every seven chars.
				cha[i] = (char) (cha[i] ^ (125 ^ mask[i % 7]));
			}
			keys[index] = new String(cha).intern();
			index++;
			x += keyLength;
			if (x < keyStringLength) {
				keyLength = keyString.charAt(x);
			} else {
				break;
			}
		}
		messageKeys = keys;
	}
	
	final AbstractCryptoDialog owner;
	final AbstractCryptoDialog parent;
	
	SaveFileAction(AbstractCryptoDialog o, AbstractCryptoDialog p) {
		owner = o;
		parent = p;
	}
	
	@Override
	public void run() {
		// The flag is read once. The title and the default file are applied only when it is 0.
		int i = AbstractCryptoDialog.getDisplayFlag();
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setApproveButtonText(MessageManager
					.getMessage(messageKeys[1]));
			if (i == 0) {
				chooser.setDialogTitle(MessageManager
						.getMessage(messageKeys[0]));
				// Preselects the owner's userName as a file path when one is set.
				if (owner.userName != null) {
					chooser.setSelectedFile(new File(owner.userName));
				}
			}
			// Blocks until the chooser closes. Only an approve writes, and a cancel returns
			// silently.
			int choice = chooser.showSaveDialog(parent);
			if (choice == JFileChooser.APPROVE_OPTION) {
				owner.writeToFile(chooser.getSelectedFile());
			}
		} catch (Exception x) {
			JDialog errorDialog = DialogFactory.createMessageDialog(parent,
					MessageManager.getMessage(messageKeys[2]), x.getMessage());
			errorDialog.setVisible(true);
			x.printStackTrace();
		}
	}
}
