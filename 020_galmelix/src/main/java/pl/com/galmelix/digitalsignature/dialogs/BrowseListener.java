/*
 * Forwards action events to CertificateSelectDialog.dispatchFirstView, passing the dialog given at
 * construction and the event unchanged.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectDialog.dispatchFirstView(owner, actionevent);
   }

   BrowseListener(CertificateSelectDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   final CertificateSelectDialog owner;
}
