/*
 * Lets the user pick a path through a save dialog and copies the choice into an AddProviderDialog.
 * It runs as a Runnable. In state 0 (from KeySelectionDialog.getInitState()) the chooser is
 * filtered and pre-filled with the current provider name. An approved choice then updates the
 * stored name, the file field, and the name field derived by extractFileName. Any exception is
 * reported in a message dialog over parent.
 */
package pl.com.galmelix.digitalsignature.dialog;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

class SaveFileAction implements Runnable {

	/**
	 * window receives the chosen values, while parent only positions the chooser and the error
	 * dialog.
	 */
	final AddProviderDialog window;
	final AddProviderDialog parent;
	
	SaveFileAction(AddProviderDialog window, AddProviderDialog parent){
		this.window = window;
		this.parent = parent;
	}
	
	@Override
	public void run(){
		int state = KeySelectionDialog.getInitState();
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setApproveButtonText(MessageManager.getMessage(strings[2])); // NOI18N
			chooser.setDialogTitle(MessageManager.getMessage(strings[3])); // NOI18N
			FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[1], strings[0]);
			// In any other state the chooser opens with no filter or preselected file, and its
			// result is ignored.
			if (state == 0){
				chooser.setFileFilter(filter);
				if (AddProviderDialog.getProviderName(window) != null)
					chooser.setSelectedFile(new File(AddProviderDialog.getProviderName(window)));
			}
			int result = chooser.showSaveDialog(parent);
			if (state == 0) {
				// Cancel or a chooser error leaves the window unchanged.
				if (result != JFileChooser.APPROVE_OPTION)
					return;
				// The absolute path is stored first because both fields below read it back through
				// getProviderName.
				AddProviderDialog.setProviderName(window, chooser.getSelectedFile().getAbsolutePath());
				AddProviderDialog.getFileField(window).setText(AddProviderDialog.getProviderName(window));
				AddProviderDialog.getNameField(window).setText(
						AddProviderDialog.extractFileName(window, AddProviderDialog.getProviderName(window)));
			}
			// repaint runs in every state, so the window redraws even when nothing changed.
			window.repaint();
		} catch (Exception exc) {
			// The exception's message, which may be null, becomes the dialog's body text.
			DialogFactory.createMessageDialog(parent,
					MessageManager.getMessage(strings[4]), // NOI18N 
					exc.getMessage()).setVisible(true);
			exc.printStackTrace();
		}
	}
	
	private static final String[] strings;
	
	// decodes the string table, stored in two blocks with different seeds
	static{
		String[] array = new String[5];
		int i = 0;
		String data = "";
		int len = data.length();
		int size = 3;
		int pos = -1;
		int seed = 64;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + size).toCharArray();
			int j = 0;
			do {
				// Each char is XORed with the current seed and with keyAt(j).
				chars[j] ^= seed ^ keyAt(j);
			} while (++j < chars.length);
			array[i++] = new String(chars).intern();
			if ((pos += size) < len) {
				size = data.charAt(pos);
				continue;
			}
			// After the first block runs out, the loop restarts on a second block with a first
			// chunk length of 21 and seed 124, and it stops when that block ends.
			if (lastBlock)
				break;
			data = "";
			len = data.length();
			size = 21;
			pos = -1;
			seed = 124;
			lastBlock = true;
		}
		strings = array;
	}
	
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 35;
		case 1:
			return 95;
		case 2:
			return 86;
		case 3:
			return 110;
		case 4:
			return 49;
		case 5:
			return 42;
		default:
			return 109;
		}
	}
	
}
