/*
 * When a window event reports that the window has opened, this listener passes the event and the
 * dialog given at construction to CertificateSelectDialog.dispatchWindowClosing.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.CertificateSelectDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActionDialogWindowHandler extends WindowAdapter {

     final CertificateSelectDialog dialog;

    ActionDialogWindowHandler(CertificateSelectDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void windowOpened(WindowEvent aEvt) {
        CertificateSelectDialog.dispatchWindowClosing(dialog, aEvt);
    }
}
