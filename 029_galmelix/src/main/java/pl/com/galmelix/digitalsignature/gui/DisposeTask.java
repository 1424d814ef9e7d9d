/*
 * Disposes the window that CertificateSelectDialog.getListener returns for the worker's owner,
 * then stores a null ProgressDialog there; clearing first would lose the reference that needs
 * disposing.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.CertificateSelectDialog;
import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;
import pl.com.galmelix.digitalsignature.dialogs.SignatureWorker;

class DisposeTask implements Runnable {

     final SignatureWorker owner;

    DisposeTask(SignatureWorker aOuter) {
        owner = aOuter;
    }

    public void run() {
        CertificateSelectDialog.getListener(owner.owner).dispose();
        CertificateSelectDialog.setListener(owner.owner, (ProgressDialog) null);
    }
}
