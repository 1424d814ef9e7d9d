package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The message dialog's OK button: closes the dialog.
 */
class MessageDialogOkListener implements ActionListener {

	private final MessageDialog2 dialog;

	MessageDialogOkListener(MessageDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The close itself happens in the dialog's static handler.
		MessageDialog2.handleOk(dialog, e);
	}
}
