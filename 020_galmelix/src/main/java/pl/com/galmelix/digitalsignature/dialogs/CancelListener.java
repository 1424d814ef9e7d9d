package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectionDialog.forwardUnlockSecondary(owner, actionevent);
   }

   CancelListener(CertificateSelectionDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectionDialog owner;
}
