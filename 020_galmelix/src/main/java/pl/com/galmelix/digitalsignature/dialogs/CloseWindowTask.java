/*
 * When run, disposes the window that CertificateSelectDialog.getListener returns for the worker's
 * owner, then stores null in its place.
 */
package pl.com.galmelix.digitalsignature.dialogs;

class CloseWindowTask implements Runnable {

    final SignatureWorker owner;

    CloseWindowTask(SignatureWorker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CertificateSelectDialog.getListener(owner.owner).dispose();
        CertificateSelectDialog.setListener(owner.owner, (ProgressDialog) null);
    }

}
