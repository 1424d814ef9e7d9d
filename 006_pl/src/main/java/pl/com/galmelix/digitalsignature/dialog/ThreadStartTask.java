package pl.com.galmelix.digitalsignature.dialog;

// opens the progress dialog while the signature thread reads the keys
class ThreadStartTask implements Runnable {

    final SignatureThread thread;

    ThreadStartTask(SignatureThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        KeySelectionDialog dialog = thread.controller;
        // Stored before it is shown, so the hide and show tasks find it through the dialog.
        KeySelectionDialog.setProgressDialog(dialog, DialogFactory.createResourceDialog(dialog.owner));
        KeySelectionDialog.getProgressDialog(dialog).setVisible(true);
    }
}
