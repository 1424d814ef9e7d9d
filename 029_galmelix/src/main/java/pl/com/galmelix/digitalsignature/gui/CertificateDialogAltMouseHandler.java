package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CertificateDialogAltMouseHandler extends MouseAdapter {

     final CertificateDialog dialog;

    CertificateDialogAltMouseHandler(CertificateDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void mouseClicked(MouseEvent aEvt) {
        CertificateDialog.handleAltClick(dialog, aEvt);
    }
}
