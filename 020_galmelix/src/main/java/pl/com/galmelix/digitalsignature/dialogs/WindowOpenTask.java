/*
 * Shows the progress dialog held by the worker's owning dialog. When getContexts returns null and
 * that dialog is already visible, it returns without calling setVisible again.
 */
package pl.com.galmelix.digitalsignature.dialogs;

class WindowOpenTask implements Runnable {

   @Override
   public void run() {
      BaseDialog contexts[] = CertificateSelectDialog.getContexts();
      ProgressDialog jdialog = CertificateSelectDialog.getListener(owner.owner);
      if (contexts == null) {
         if (jdialog.isVisible())
            return;
         jdialog = CertificateSelectDialog.getListener(owner.owner);
      }
      jdialog.setVisible(true);
   }

   WindowOpenTask(SignatureWorker signingthread) {
      owner = signingthread;
   }

   final SignatureWorker owner;
}
