package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the cancel click to CertificateInfoDialog (in no part; written from its caller, as 020's CertificateDialog2 wires the same control). */
class CancelButtonListener implements ActionListener {

    /**
     * Fixed at construction; one listener per dialog.
     */
    final CertificateInfoDialog target;

    CancelButtonListener(CertificateInfoDialog target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The event is passed on unchanged to the dialog's static accessor.
        CertificateInfoDialog.invokeCancel(target, evt);
    }
}
