package pl.com.galmelix.digitalsignature.dialog;

import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;

class ShowProgressTask implements Runnable {

    final SignatureThread thread;

    ShowProgressTask(SignatureThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        ProgressDialog progress = KeySelectionDialog.getProgressDialog(thread.controller);
        // Does nothing when no progress dialog exists or it already shows, so repeated calls are
        // harmless.
        if (progress != null && !progress.isVisible()) {
            progress.setVisible(true);
        }
    }
}
