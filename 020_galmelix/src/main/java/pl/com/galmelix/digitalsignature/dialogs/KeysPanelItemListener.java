package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class KeysPanelItemListener implements ItemListener {

    final KeysPanel owner;

    KeysPanelItemListener(KeysPanel owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        KeysPanel.forwardItemStateChanged(owner, evt);
    }

}
