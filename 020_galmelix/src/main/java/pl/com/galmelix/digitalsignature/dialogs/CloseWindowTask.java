package pl.com.galmelix.digitalsignature.dialogs;

class CloseWindowTask implements Runnable {

    final SigningThread owner;

    CloseWindowTask(SigningThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CertificateSelectionDialog.getSelectionHandler(SigningThread.getOwner(owner)).dispose();
        CertificateSelectionDialog.setSelectionHandler(SigningThread.getOwner(owner), (ProgressDialog) null);
    }

}
