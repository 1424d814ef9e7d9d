/*
 * Hands each action event, along with the CertificateDialog2 it was built for, to that class's
 * static forwardNoOp method.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertificateDialogNoOpListener implements ActionListener {

    final CertificateDialog2 target;

    CertificateDialogNoOpListener(CertificateDialog2 target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        CertificateDialog2.forwardNoOp(target, evt);
    }

}
