/*
 * Marks the owning dialog busy and then forwards the action event to dispatchLogin, so the busy
 * state is already set when that handler runs.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableListener implements ActionListener {
   EnableListener(CertificateSelectDialog certificateselectiondialog) {
      owner = certificateselectiondialog;
   }

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      CertificateSelectDialog.setBusy(owner, true);
      CertificateSelectDialog.dispatchLogin(owner, actionevent);
   }

   final CertificateSelectDialog owner;
}
