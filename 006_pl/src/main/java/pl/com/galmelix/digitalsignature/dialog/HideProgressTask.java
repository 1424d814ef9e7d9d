package pl.com.galmelix.digitalsignature.dialog;

import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;

class HideProgressTask implements Runnable {

    final SignatureThread thread;

    HideProgressTask(SignatureThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        ProgressDialog progress = KeySelectionDialog.getProgressDialog(thread.controller);
        if (progress != null) {
            // Disposed and then cleared, so ShowProgressTask later finds null and does nothing.
            progress.dispose();
        }
        KeySelectionDialog.setProgressDialog(thread.controller, null);
    }
}
