/*
 * Passes each action event, with the dialog given at construction, to the static
 * CertificateChooserDialog.handleCancel handler and keeps no other state.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooserResetActionListener implements ActionListener {
	final CertificateChooserDialog target;
	
	ChooserResetActionListener(CertificateChooserDialog target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CertificateChooserDialog.handleCancel(target, e);
	}
}
