package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActionDialogWindowHandler extends WindowAdapter {

     final ActionDialog dialog;

    ActionDialogWindowHandler(ActionDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void windowOpened(WindowEvent aEvt) {
        ActionDialog.handleWindowOpened(dialog, aEvt);
    }
}
