/*
 * Forwards action events to CertificateSelectDialog.dispatchSecondUnlock, passing the dialog given
 * at construction and the event unchanged.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectDialog.dispatchSecondUnlock(owner, actionevent);
   }

   CancelListener(CertificateSelectDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectDialog owner;
}
