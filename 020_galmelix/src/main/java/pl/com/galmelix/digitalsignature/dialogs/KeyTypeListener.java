/*
 * Forwards item state changes to CertificateSelectDialog.dispatchFirstSelection, passing the
 * dialog given at construction and the event unchanged.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class KeyTypeListener implements ItemListener {

   @Override
   public void itemStateChanged(ItemEvent itemevent) {
      CertificateSelectDialog.dispatchFirstSelection(owner, itemevent);
   }

   KeyTypeListener(CertificateSelectDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectDialog owner;
}
