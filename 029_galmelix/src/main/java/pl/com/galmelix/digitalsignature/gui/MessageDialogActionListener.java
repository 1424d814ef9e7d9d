package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageDialogActionListener implements ActionListener {

     final MessageDialog dialog;

    MessageDialogActionListener(MessageDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        MessageDialog.handleFirstAction(dialog, aE);
    }
}
