package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsDialogSecondActionListener implements ActionListener {

     final OptionsDialog dialog;

    OptionsDialogSecondActionListener(OptionsDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        OptionsDialog.handleSecondAction(dialog, aE);
    }
}
