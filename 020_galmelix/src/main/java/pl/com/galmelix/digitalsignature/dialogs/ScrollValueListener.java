/*
 * Calls updateAgreeButton on its CertificateDialog2 each time a scrollbar it listens to changes
 * value; the event itself is not passed along.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ScrollValueListener implements AdjustmentListener {

    final CertificateDialog2 target;

    ScrollValueListener(CertificateDialog2 target) {
        this.target = target;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        target.updateAgreeButton();
    }
}
