/*
 * Forwards action events to CertificateSelectDialog.dispatchOk, passing the dialog given at
 * construction and the event unchanged.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectDialog.dispatchOk(owner, actionevent);
   }

   ResetListener(CertificateSelectDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectDialog owner;
}
