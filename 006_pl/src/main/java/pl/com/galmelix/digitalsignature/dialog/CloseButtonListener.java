package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Close button under the certificate text: enables the Confirm button (in no part; written from {@link CertificateInfoDialog}'s call).
 */
class CloseButtonListener implements ActionListener {
	final CertificateInfoDialog owner;

	CloseButtonListener(CertificateInfoDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Forwards the click only. The dialog's static handler enables the Confirm button.
		CertificateInfoDialog.fireEnableConfirmButton(owner, evt);
	}
}
