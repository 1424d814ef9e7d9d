package pl.com.galmelix.digitalsignature.gui.dialogs.progress;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent actionevent) {
      // Passes the dialog and the event unchanged to the dialog's static forwarder.
      ProgressDialog.forwardButtonClicked(owner, actionevent);
   }

   CloseButtonListener(ProgressDialog dialog) {
      owner = dialog;
   }

   final ProgressDialog owner;
}
