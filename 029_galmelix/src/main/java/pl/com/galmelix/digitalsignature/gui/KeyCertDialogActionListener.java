/*
 * Forwards each action event, with the PinDialog it was built for, to PinDialog.dispatchConfirm,
 * and holds no state besides that dialog.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.PinDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyCertDialogActionListener implements ActionListener {

     final PinDialog dialog;

    KeyCertDialogActionListener(PinDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        PinDialog.dispatchConfirm(dialog, aE);
    }
}
