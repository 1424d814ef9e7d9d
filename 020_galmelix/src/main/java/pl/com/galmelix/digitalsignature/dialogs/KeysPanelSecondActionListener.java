package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeysPanelSecondActionListener implements ActionListener {

    final KeysPanel owner;

    KeysPanelSecondActionListener(KeysPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        KeysPanel.forwardSecondAction(owner, evt);
    }

}
