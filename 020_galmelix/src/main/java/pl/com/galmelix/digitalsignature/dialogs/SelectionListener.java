package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener implements ItemListener {

   @Override
   public void itemStateChanged(ItemEvent itemevent) {
      CertificateSelectionDialog.forwardUpdateSecondary(owner, itemevent);
   }

   SelectionListener(CertificateSelectionDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectionDialog owner;
}
