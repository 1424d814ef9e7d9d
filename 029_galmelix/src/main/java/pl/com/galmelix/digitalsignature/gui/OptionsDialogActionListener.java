/*
 * Passes each action event, with the CertificateDialog2 it was built for, to
 * CertificateDialog2.forwardNoOp; no other work happens in this listener.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsDialogActionListener implements ActionListener {

     final CertificateDialog2 dialog;

    OptionsDialogActionListener(CertificateDialog2 aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        CertificateDialog2.forwardNoOp(dialog, aE);
    }
}
