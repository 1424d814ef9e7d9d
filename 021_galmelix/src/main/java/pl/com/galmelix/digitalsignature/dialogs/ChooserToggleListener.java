/*
 * Relays every item state change, with the dialog fixed at construction, to the static
 * CertificateChooserDialog.handleCertificateChanged handler.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ChooserToggleListener implements ItemListener {
	final CertificateChooserDialog target;

	ChooserToggleListener(CertificateChooserDialog target) {
		this.target = target;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		CertificateChooserDialog.handleCertificateChanged(target, e);
	}
}
