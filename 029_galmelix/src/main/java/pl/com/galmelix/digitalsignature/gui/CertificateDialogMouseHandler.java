/*
 * Routes each mouse click, with its CertificateDialog, to CertificateDialog.handleIconClick;
 * presses, releases and movement are ignored through MouseAdapter's empty defaults.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class CertificateDialogMouseHandler extends MouseAdapter {

     final CertificateDialog dialog;

    public CertificateDialogMouseHandler(CertificateDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void mouseClicked(MouseEvent aEvt) {
       CertificateDialog.handleIconClick(dialog, aEvt);
    }
}
