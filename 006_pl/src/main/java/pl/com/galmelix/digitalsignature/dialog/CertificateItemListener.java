package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CertificateItemListener implements ItemListener {

    final CertificateSelectionDialog owner;

    CertificateItemListener(CertificateSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Called on both selection and deselection, and the handler receives every event.
        CertificateSelectionDialog.handleCertificateSelected(owner, event);
    }
}
