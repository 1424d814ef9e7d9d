package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JFileChooser;

import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;

/**
 * Asks where to save a task window's result and writes it there, on the event thread (021's
 * {@code SaveDialogTask} is its twin).
 */
class ViewUpdateTask implements Runnable {

	final CryptoBaseDialog owner;
	final CryptoBaseDialog parent;

	ViewUpdateTask(CryptoBaseDialog owner, CryptoBaseDialog parent) {
		this.owner = owner;
		this.parent = parent;
	}

	@Override
	public void run() {
		try {
			JFileChooser chooser = new JFileChooser();
			// Proposes the stamp as the file name; with no stamp the chooser opens at its default.
			if (owner.stamp != null) {
				chooser.setSelectedFile(new File(owner.stamp));
			}
			if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
				owner.saveToFile(chooser.getSelectedFile());
			}
		} catch (Exception e) {
			// Every failure, including one while writing, is shown to the user, since run cannot
			// throw checked exceptions.
			DialogFactory.createMessageDialog(parent, parent.getTitle(), e.getMessage()).setVisible(true);
			e.printStackTrace();
		}
	}
}
