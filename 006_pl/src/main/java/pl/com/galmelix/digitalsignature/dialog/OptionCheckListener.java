package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OptionCheckListener implements ItemListener {

    final KeySelectionDialog owner;

    OptionCheckListener(KeySelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Any change, checked or unchecked, clears the signing information shown.
        KeySelectionDialog.clearSigningInfo(owner, event);
    }
}
