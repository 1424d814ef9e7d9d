package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CertificateDialogMouseHandler extends MouseAdapter {

     final CertificateDialog dialog;

    CertificateDialogMouseHandler(CertificateDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void mouseClicked(MouseEvent aEvt) {
       CertificateDialog.handleClick(dialog, aEvt);
    }
}
