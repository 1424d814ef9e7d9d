package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EncryptionInfoButtonListener implements ActionListener {

    final KeySelectionDialog owner;

    EncryptionInfoButtonListener(KeySelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Hands the view-certificate click to the dialog's static handler.
        KeySelectionDialog.handleEncryptionView(owner, event);
    }
}
