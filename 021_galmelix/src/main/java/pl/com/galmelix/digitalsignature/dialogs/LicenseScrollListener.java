package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Lets CertificateInfoDialog enable its licence button once the licence is scrolled through (in no
 * part; written from its caller, as 020's ScrollValueListener does for CertificateDialog2).
 */
class LicenseScrollListener implements AdjustmentListener {

    /**
     * Fixed at construction; one listener per dialog.
     */
    final CertificateInfoDialog target;

    LicenseScrollListener(CertificateInfoDialog target) {
        this.target = target;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Fires on every adjustment, not only at the bottom; this listener checks no scroll
        // position itself.
        target.enableAcceptLicense();
    }
}
