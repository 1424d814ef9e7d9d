package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action on the not-before field: hands it to the dialog, which does nothing (in no part; written from {@link CertificateInfoDialog}'s call).
 */
class DoNothingListener implements ActionListener {
	final CertificateInfoDialog owner;

	DoNothingListener(CertificateInfoDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// The event is passed on unchanged, and the handler ignores it.
		CertificateInfoDialog.fireDoNothing(owner, evt);
	}
}
