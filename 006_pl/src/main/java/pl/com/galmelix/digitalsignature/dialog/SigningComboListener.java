package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SigningComboListener implements ItemListener {

    final KeySelectionDialog owner;

    SigningComboListener(KeySelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Called on both selection and deselection of a signing key.
        KeySelectionDialog.handleSigningSelection(owner, event);
    }
}
