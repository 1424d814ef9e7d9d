/*
 * Hands each action event with its PinDialog to PinDialog.dispatchCancel, the same method that
 * PinCancelListener forwards to.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeysPanelSecondActionListener implements ActionListener {

    final PinDialog owner;

    KeysPanelSecondActionListener(PinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        PinDialog.dispatchCancel(owner, evt);
    }

}
