package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// the cancel button of the key selection dialog and of the dialog that adds a provider library
class CancelListener implements ActionListener {

    final KeySelectionDialog keySelection;
    final AddProviderDialog addProvider;

    CancelListener(KeySelectionDialog owner) {
        this.keySelection = owner;
        this.addProvider = null;
    }

    CancelListener(AddProviderDialog owner) {
        this.keySelection = null;
        this.addProvider = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Each constructor sets exactly one owner, so a null keySelection means the add-provider
        // dialog.
        if (keySelection != null) {
            KeySelectionDialog.handleCancel(keySelection, event);
        } else {
            AddProviderDialog.handleCancel(addProvider, event);
        }
    }
}
