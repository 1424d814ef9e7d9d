package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsDialogThirdActionListener implements ActionListener {

     final OptionsDialog dialog;

    OptionsDialogThirdActionListener(OptionsDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        OptionsDialog.handleThirdAction(dialog, aE);
    }
}
