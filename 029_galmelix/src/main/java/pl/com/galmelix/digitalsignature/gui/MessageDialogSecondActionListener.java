package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageDialogSecondActionListener implements ActionListener {

     final MessageDialog dialog;

    MessageDialogSecondActionListener(MessageDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        MessageDialog.handleSecondAction(dialog, aE);
    }
}
