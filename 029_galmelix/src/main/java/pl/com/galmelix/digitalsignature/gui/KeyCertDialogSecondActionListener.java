package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyCertDialogSecondActionListener implements ActionListener {

     final KeyCertDialog dialog;

    KeyCertDialogSecondActionListener(KeyCertDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        KeyCertDialog.handleSecondAction(dialog, aE);
    }
}
