package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectionDialog.forwardOk(owner, actionevent);
   }

   ResetListener(CertificateSelectionDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectionDialog owner;
}
