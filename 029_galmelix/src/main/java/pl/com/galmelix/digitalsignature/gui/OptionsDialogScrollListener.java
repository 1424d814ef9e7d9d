/*
 * On every scroll value change, calls updateAgreeButton on its CertificateDialog2 directly rather
 * than through a static forwarding method, and ignores the event itself.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog2;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class OptionsDialogScrollListener implements AdjustmentListener {

     final CertificateDialog2 dialog;

    OptionsDialogScrollListener(CertificateDialog2 aOuter) {
        dialog = aOuter;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent aE) {
        dialog.updateAgreeButton();
    }
}
