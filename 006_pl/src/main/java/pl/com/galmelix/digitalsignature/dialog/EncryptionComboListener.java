package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EncryptionComboListener implements ItemListener {

    final KeySelectionDialog owner;

    EncryptionComboListener(KeySelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Called on both selection and deselection of an encryption key.
        KeySelectionDialog.handleEncryptionSelection(owner, event);
    }
}
