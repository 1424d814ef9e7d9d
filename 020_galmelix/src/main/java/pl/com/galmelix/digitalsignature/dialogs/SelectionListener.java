/*
 * Forwards item state changes to CertificateSelectDialog.dispatchSecondSelection, passing the
 * dialog given at construction and the event unchanged.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener implements ItemListener {

   @Override
   public void itemStateChanged(ItemEvent itemevent) {
      CertificateSelectDialog.dispatchSecondSelection(owner, itemevent);
   }

   SelectionListener(CertificateSelectDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectDialog owner;
}
