package pl.com.galmelix.digitalsignature.dialogs;

class WindowOpenTask implements Runnable {

   @Override
   public void run() {
      SelectionContext contexts[] = CertificateSelectionDialog.getContext();
      ProgressDialog jdialog = CertificateSelectionDialog.getSelectionHandler(SigningThread.getOwner(owner));
      if (contexts == null) {
         if (jdialog.isVisible())
            return;
         jdialog = CertificateSelectionDialog.getSelectionHandler(SigningThread.getOwner(owner));
      }
      jdialog.setVisible(true);
   }

   WindowOpenTask(SigningThread signingthread) {
      owner = signingthread;
   }

   final SigningThread owner;
}
