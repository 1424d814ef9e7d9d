package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsDialogActionListener implements ActionListener {

     final OptionsDialog dialog;

    OptionsDialogActionListener(OptionsDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        OptionsDialog.handleFirstAction(dialog, aE);
    }
}
