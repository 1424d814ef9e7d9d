/*
 * Hands each action event, with the ConfirmDialog it was built for, to
 * ConfirmDialog.notifyAcceptClicked; the reject path is in MessageDialogSecondActionListener.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.ConfirmDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageDialogActionListener implements ActionListener {

     final ConfirmDialog dialog;

    MessageDialogActionListener(ConfirmDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        ConfirmDialog.notifyAcceptClicked(dialog, aE);
    }
}
