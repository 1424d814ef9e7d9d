package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The password dialog's OK button: takes the typed password and closes the dialog.
 */
class PasswordDialogOkListener implements ActionListener {

    private final PasswordDialog dialog;

    PasswordDialogOkListener(final PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(final ActionEvent e) {
        // The work is done by PasswordDialog.invokeOk; this listener keeps no state beyond its
        // dialog.
        PasswordDialog.invokeOk(dialog, e);
    }
}
