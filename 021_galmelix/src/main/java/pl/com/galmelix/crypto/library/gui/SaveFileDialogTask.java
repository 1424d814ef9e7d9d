/*
 * Shows a save-file chooser over the parent window and, if the user approves, passes the chosen
 * file to the signature dialog's write method. The button, title and error-caption texts come from
 * message keys built once by the static initializer. Any exception from the chooser or from the
 * write is shown in a message dialog over the parent window and then printed.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JFileChooser;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;

class SaveFileDialogTask implements Runnable {
	final SignatureDialog2 parentWindow;
	final SignatureDialog2 window;
	
	SaveFileDialogTask(SignatureDialog2 window, SignatureDialog2 parentWindow) {
		this.window = window;
		this.parentWindow = parentWindow;
	}
	
	@Override
	public void run() {
		final boolean debug = BaseDialog.isDebugMode();
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setApproveButtonText(MessageManager.getMessage(messageKeys[0]));
			if (!debug) {
				chooser.setDialogTitle(MessageManager.getMessage(messageKeys[1]));
				if (window.fileBaseName != null) {
					chooser.setSelectedFile(new File(window.fileBaseName));
				}
			}
			// Cancel or close returns another option, so nothing is written.
			int okPressed = chooser.showSaveDialog(parentWindow);
			if (okPressed == JFileChooser.APPROVE_OPTION) {
				File outFile = chooser.getSelectedFile();
				window.writeDataToFile(outFile);
			}
		} catch (Exception e) {
			DialogFactory.createMessageDialog(parentWindow,
					MessageManager.getMessage(messageKeys[2]),
					e.getMessage()).setVisible(true);
			e.printStackTrace();
		}
	}
	
	private static final String[] messageKeys;

	// Decodes the obfuscated message keys
	static {
		String[] keys = new String[3];
		int keyCount=0;
		String encoded="";
		int sLen=encoded.length();
		char sIndex=12;
		int sPos=-1;
		// Each pass XORs a segment's chars with a mask chosen by index modulo 7, interns the
		// result, then reads the next segment's length from the following char.
		while (true) {
		sPos++;
		char[] decoded=encoded.substring(sPos,sPos+sIndex).toCharArray();
		int i=0;
		do {
		switch (i % 7) {
		case 0:
		decoded[i]^=(51 ^ 88);
		break;
		case 1:
		decoded[i]^=(51 ^ 29);
		break;
		case 2:
		decoded[i]^=(51 ^ 90);
		break;
		case 3:
		decoded[i]^=(51 ^ 77);
		break;
		case 4:
		decoded[i]^=(51 ^ 80);
		break;
		case 5:
		decoded[i]^=(51 ^ 29);
		break;
		default:
		decoded[i]^=(51 ^ 57);
		}
		i++;
		} while (i < decoded.length);
		keys[keyCount++] = new String(decoded).intern();
		if ((sPos+=sIndex) >= sLen) {
		break;
		}
		sIndex=encoded.charAt(sPos);
		}
		messageKeys=keys;
	}
}
