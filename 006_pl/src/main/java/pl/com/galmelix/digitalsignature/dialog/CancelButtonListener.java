package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Cancel button: the dialog drops the password and closes (in no part; written from {@link CertificateInfoDialog}'s call).
 */
class CancelButtonListener implements ActionListener {
	final CertificateInfoDialog owner;

	CancelButtonListener(CertificateInfoDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Forwards the click and its event. The dialog's static handler does the work.
		CertificateInfoDialog.fireCancel(owner, evt);
	}
}
