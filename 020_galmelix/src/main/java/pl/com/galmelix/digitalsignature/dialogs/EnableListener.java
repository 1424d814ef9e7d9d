package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableListener implements ActionListener {
   EnableListener(CertificateSelectionDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectionDialog.setBusy(owner, true);
      CertificateSelectionDialog.forwardReload(owner, actionevent);
   }

   final CertificateSelectionDialog owner;
}
