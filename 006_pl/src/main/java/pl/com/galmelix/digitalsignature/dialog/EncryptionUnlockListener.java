package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EncryptionUnlockListener implements ActionListener {

    final KeySelectionDialog owner;

    EncryptionUnlockListener(KeySelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Hands the unlock click to the dialog's static handler.
        KeySelectionDialog.handleEncryptionUnlock(owner, event);
    }
}
