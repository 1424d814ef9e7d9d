package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The PIN dialog's Cancel button: closes the dialog without a PIN.
 */
class CancelButtonListener implements ActionListener {

    private final PinDialog dialog;

    CancelButtonListener(final PinDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(final ActionEvent e) {
        // The work is done by PinDialog.dispatchCancel; this listener keeps no state beyond its
        // dialog.
        PinDialog.dispatchCancel(dialog, e);
    }
}
