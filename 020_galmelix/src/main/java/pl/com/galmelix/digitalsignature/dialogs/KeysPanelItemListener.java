/*
 * Hands each item state change with its PinDialog to PinDialog.dispatchOptionToggled, the same
 * target that PinCheckListener uses.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class KeysPanelItemListener implements ItemListener {

    final PinDialog owner;

    KeysPanelItemListener(PinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        PinDialog.dispatchOptionToggled(owner, evt);
    }

}
