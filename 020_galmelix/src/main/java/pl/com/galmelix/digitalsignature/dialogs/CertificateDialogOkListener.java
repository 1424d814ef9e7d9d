/*
 * Hands each action event, along with the CertificateDialog2 it was built for, to that class's
 * static forwardOk method.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertificateDialogOkListener implements ActionListener {

    final CertificateDialog2 target;

    CertificateDialogOkListener(CertificateDialog2 target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        CertificateDialog2.forwardOk(target, evt);
    }

}
