package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectionDialog.forwardViewPrimary(owner, actionevent);
   }

   BrowseListener(CertificateSelectionDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectionDialog owner;
}
