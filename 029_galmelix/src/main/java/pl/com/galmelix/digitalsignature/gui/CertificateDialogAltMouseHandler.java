/*
 * Passes each mouse click, with the CertificateDialog it was built for, to
 * CertificateDialog.handleTableClick; other mouse events fall to MouseAdapter's empty defaults.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class CertificateDialogAltMouseHandler extends MouseAdapter {

     final CertificateDialog dialog;

    public CertificateDialogAltMouseHandler(CertificateDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void mouseClicked(MouseEvent aEvt) {
        CertificateDialog.handleTableClick(dialog, aEvt);
    }
}
