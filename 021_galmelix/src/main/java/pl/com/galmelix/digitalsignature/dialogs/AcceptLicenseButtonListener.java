package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Passes the licence acceptance click to CertificateInfoDialog (in no part; written from its caller, as 020's CertificateDialog2 wires the same control). */
class AcceptLicenseButtonListener implements ActionListener {

    /**
     * Fixed at construction, so one listener serves one dialog for its whole life.
     */
    final CertificateInfoDialog target;

    AcceptLicenseButtonListener(CertificateInfoDialog target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The event is passed on unchanged, so the dialog can read its source.
        CertificateInfoDialog.invokeEnableConfirm(target, evt);
    }
}
