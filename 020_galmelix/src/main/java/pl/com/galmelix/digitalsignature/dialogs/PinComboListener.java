/*
 * Hands each item state change with its PinDialog to PinDialog.dispatchOptionSelected, the only
 * listener here that uses it.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PinComboListener implements ItemListener {

    final PinDialog owner;

    PinComboListener(PinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        PinDialog.dispatchOptionSelected(owner, e);
    }
}
