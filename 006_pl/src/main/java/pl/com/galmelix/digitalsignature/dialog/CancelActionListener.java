package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the cancel click to the selection dialog's static handler with its owner.
 */
class CancelActionListener implements ActionListener {

    final CertificateSelectionDialog owner;

    CancelActionListener(CertificateSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        CertificateSelectionDialog.handleCancel(owner, event);
    }
}
