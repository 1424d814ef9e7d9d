package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The PIN dialog's OK button: takes the typed PIN and closes the dialog.
 */
class OkButtonListener implements ActionListener {

    private final PinDialog dialog;

    OkButtonListener(final PinDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(final ActionEvent e) {
        // The work is done by PinDialog.dispatchOk; this listener keeps no state beyond its
        // dialog.
        PinDialog.dispatchOk(dialog, e);
    }
}
