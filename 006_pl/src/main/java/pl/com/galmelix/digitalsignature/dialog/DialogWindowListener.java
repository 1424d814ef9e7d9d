package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

    final CertificateSelectionDialog owner;

    DialogWindowListener(CertificateSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        // Closing the window goes through the dialog's handler, not the default close.
        CertificateSelectionDialog.handleWindowClosing(owner, event);
    }
}
