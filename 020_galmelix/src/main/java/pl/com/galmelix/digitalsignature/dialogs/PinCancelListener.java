/*
 * Hands each action event with its PinDialog to PinDialog.dispatchCancel, like
 * KeysPanelSecondActionListener does.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PinCancelListener implements ActionListener {

    final PinDialog owner;

    PinCancelListener(PinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        PinDialog.dispatchCancel(owner, evt);
    }
}
