package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyCertDialogActionListener implements ActionListener {

     final KeyCertDialog dialog;

    KeyCertDialogActionListener(KeyCertDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        KeyCertDialog.handleFirstAction(dialog, aE);
    }
}
