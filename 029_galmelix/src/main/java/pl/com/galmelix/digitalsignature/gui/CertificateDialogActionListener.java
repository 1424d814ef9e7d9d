package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertificateDialogActionListener implements ActionListener {

     final CertificateDialog dialog;

    CertificateDialogActionListener(CertificateDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        CertificateDialog.handleAction(dialog, aE);
    }
}
