package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeysPanelFirstActionListener implements ActionListener {

    final KeysPanel owner;

    KeysPanelFirstActionListener(KeysPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        KeysPanel.forwardFirstAction(owner, evt);
    }

}
