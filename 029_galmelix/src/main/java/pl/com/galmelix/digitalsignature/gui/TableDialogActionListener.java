/*
 * Forwards each action event, with the AttributesDialog it was built for, to
 * AttributesDialog.handleClose, and keeps no other state.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.AttributesDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TableDialogActionListener implements ActionListener {

     final AttributesDialog dialog;

    TableDialogActionListener(AttributesDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        AttributesDialog.handleClose(dialog, aE);
    }
}
