/*
 * Hands each action event with its PinDialog to PinDialog.dispatchConfirm, the same method that
 * PinOkListener forwards to.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeysPanelFirstActionListener implements ActionListener {

    final PinDialog owner;

    KeysPanelFirstActionListener(PinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        PinDialog.dispatchConfirm(owner, evt);
    }

}
