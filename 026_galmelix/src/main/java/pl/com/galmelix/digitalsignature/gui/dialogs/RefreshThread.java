package pl.com.galmelix.digitalsignature.gui.dialogs;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;

/**
 * Loads the chooser's two certificate lists off the event thread behind a progress dialog, then
 * fills the lists and enables the refresh button again (written from its caller, as the other
 * chooser's worker does it, on this chooser's certificate source).
 */
class RefreshThread extends Thread {

    final CertificateSelectionDialog owner;
    private final boolean reload;

    RefreshThread(CertificateSelectionDialog owner, boolean reload) {
        this.owner = owner;
        this.reload = reload;
    }

    @Override
    public void run() {
        // Cleared first so the chooser counts as loaded only after both lists come back without
        // error.
        CertificateSelectionDialog.setInitialized(owner, false);
        // Creation and showing are queued to the event thread, so the dialog may appear after
        // loading has started.
        SwingUtilities.invokeLater(() -> {
            CertificateSelectionDialog.setProgressDialog(owner, DialogFactory.createResourceDialog(owner.owner));
            CertificateSelectionDialog.getProgressDialog(owner).setVisible(true);
        });
        try {
            // Signing certificates load before time-stamping ones; a failure in the first skips
            // the second.
            CertificateSelectionDialog.getCertificateSource(owner).getSigningCerts(reload, null);
            CertificateSelectionDialog.getCertificateSource(owner).getTimeStampCerts(reload, null);
            CertificateSelectionDialog.setInitialized(owner, true);
        } catch (RuntimeException e) {
            Logger logger = CertificateSelectionDialog.getLogger(owner);
            if (logger != null) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            CertificateSelectionDialog.handleShowError(owner, e.getMessage());
        }
        // invokeLater runs tasks in order, so disposal always follows the show task, even when
        // loading is instant.
        SwingUtilities.invokeLater(() -> {
            ProgressDialog progress = CertificateSelectionDialog.getProgressDialog(owner);
            if (progress != null) {
                progress.dispose();
            }
            CertificateSelectionDialog.setProgressDialog(owner, null);
        });
        // Both calls run on this worker thread after success or failure alike.
        CertificateSelectionDialog.handleReload(owner, null);
        CertificateSelectionDialog.getRefreshButton(owner).setEnabled(true);
    }
}
