/*
 * Hands each item state change with its PinDialog to PinDialog.dispatchOptionToggled, like
 * KeysPanelItemListener does.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PinCheckListener implements ItemListener {

    final PinDialog owner;

    PinCheckListener(PinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        PinDialog.dispatchOptionToggled(owner, e);
    }
}
