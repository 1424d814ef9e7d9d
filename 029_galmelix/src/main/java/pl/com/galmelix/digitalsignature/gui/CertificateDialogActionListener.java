/*
 * Forwards every action event, with the CertificateDialog given at construction, to the static
 * CertificateDialog.handleClose, and keeps no other state.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CertificateDialogActionListener implements ActionListener {

     final CertificateDialog dialog;

    public CertificateDialogActionListener(CertificateDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        CertificateDialog.handleClose(dialog, aE);
    }
}
