/*
 * Forwards every action event, with the dialog fixed at construction, to the static
 * CertificateChooserDialog.handleOk, which does the handling.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooserActionListener implements ActionListener {
	final CertificateChooserDialog target;
	
	ChooserActionListener(CertificateChooserDialog target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CertificateChooserDialog.handleOk(target, e);
	}
}
