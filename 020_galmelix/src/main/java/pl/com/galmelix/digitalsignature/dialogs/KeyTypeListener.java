package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class KeyTypeListener implements ItemListener {

   @Override
   public void itemStateChanged(ItemEvent itemevent) {
      CertificateSelectionDialog.forwardUpdatePrimary(owner, itemevent);
   }

   KeyTypeListener(CertificateSelectionDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectionDialog owner;
}
