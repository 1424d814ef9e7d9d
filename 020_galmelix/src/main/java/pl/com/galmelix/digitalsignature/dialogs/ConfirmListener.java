/*
 * Forwards action events to CertificateSelectDialog.dispatchSecondView, passing the dialog given
 * at construction and the event unchanged.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectDialog.dispatchSecondView(owner, actionevent);
   }

   ConfirmListener(CertificateSelectDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectDialog owner;
}
