/*
 * Hands each action event, along with the CertificatePanel that owns it, to that class's static
 * forwardAction method.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertificatePanelActionListener implements ActionListener {

    final CertificatePanel owner;

    CertificatePanelActionListener(CertificatePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        CertificatePanel.forwardAction(owner, evt);
    }

}
