package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsDialogFourthActionListener implements ActionListener {

     final OptionsDialog dialog;

    OptionsDialogFourthActionListener(OptionsDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        OptionsDialog.handleFourthAction(dialog, aE);
    }
}
