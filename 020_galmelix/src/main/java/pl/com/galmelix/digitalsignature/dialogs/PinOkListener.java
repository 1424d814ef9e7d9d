/*
 * Hands each action event with its PinDialog to PinDialog.dispatchConfirm, like
 * KeysPanelFirstActionListener does.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PinOkListener implements ActionListener {

    final PinDialog owner;

    PinOkListener(PinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        PinDialog.dispatchConfirm(owner, evt);
    }
}
