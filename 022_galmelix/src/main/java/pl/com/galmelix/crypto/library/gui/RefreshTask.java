package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JFileChooser;

import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;

/**
 * Asks where to save a {@link TreeDialogBase} window's data and writes it there, on the event thread
 * (in no part; written from the base's {@code scheduleRefresh}, as 020's {@code ViewUpdateTask} and
 * 021's {@code SaveDialogTask} do for their bases).
 */
class RefreshTask implements Runnable {

	final TreeDialogBase owner;
	final TreeDialogBase parent;

	RefreshTask(TreeDialogBase owner, TreeDialogBase parent) {
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	public void run() {
		try {
			JFileChooser chooser = new JFileChooser();
			// Opens the chooser on the last file name when there is one; null leaves the chooser's
			// default.
			if (owner.fileName != null) {
				chooser.setSelectedFile(new File(owner.fileName));
			}
			// Cancelling or closing the chooser writes nothing.
			if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
				owner.writeKeyFile(chooser.getSelectedFile());
			}
		} catch (Exception e) {
			// Any failure, including a write error, is shown over parent with its message, then
			// printed.
			DialogFactory.createMessageDialog(parent, parent.getTitle(), e.getMessage()).setVisible(true);
			e.printStackTrace();
		}
	}
}
