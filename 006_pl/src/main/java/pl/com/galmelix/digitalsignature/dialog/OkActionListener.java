package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final CertificateSelectionDialog owner;

    OkActionListener(CertificateSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Hands the OK click to the selection dialog's static handler.
        CertificateSelectionDialog.handleOk(owner, event);
    }
}
