package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Confirm button: the dialog takes the password (in no part; written from {@link CertificateInfoDialog}'s call).
 */
class ConfirmButtonListener implements ActionListener {
	final CertificateInfoDialog owner;

	ConfirmButtonListener(CertificateInfoDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Forwards the click only. The dialog's static handler takes the password.
		CertificateInfoDialog.fireConfirm(owner, evt);
	}
}
