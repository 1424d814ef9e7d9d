package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class KeyCertDialogItemListener implements ItemListener {

     final KeyCertDialog dialog;

    KeyCertDialogItemListener(KeyCertDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void itemStateChanged(ItemEvent aE) {
        KeyCertDialog.handleItemChange(dialog, aE);
    }
}
