package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectionDialog.forwardViewSecondary(owner, actionevent);
   }

   ConfirmListener(CertificateSelectionDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectionDialog owner;
}
