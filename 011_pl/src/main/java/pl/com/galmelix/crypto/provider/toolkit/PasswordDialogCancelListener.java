package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The password dialog's Cancel button: closes the dialog without a password.
 */
class PasswordDialogCancelListener implements ActionListener {

    private final PasswordDialog dialog;

    PasswordDialogCancelListener(final PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(final ActionEvent e) {
        // The work is done by PasswordDialog.invokeCancel; this listener keeps no state beyond its
        // dialog.
        PasswordDialog.invokeCancel(dialog, e);
    }
}
