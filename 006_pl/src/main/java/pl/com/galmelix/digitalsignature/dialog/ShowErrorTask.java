package pl.com.galmelix.digitalsignature.dialog;

import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;

// shows a failure of reading the keys over the key selection dialog, as the window's message
class ShowErrorTask implements Runnable {

    final KeySelectionDialog owner;
    private final String message;

    ShowErrorTask(KeySelectionDialog owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        ProgressDialog progress = KeySelectionDialog.getProgressDialog(owner);
        if (progress != null) {
            // The progress dialog is hidden first so the error does not open behind it. It is not
            // disposed, so it can show again.
            progress.setVisible(false);
        }
        // Uses the key selection dialog's title and its owner window.
        DialogFactory.createMessageDialog(owner.owner, owner.getTitle(), message).setVisible(true);
    }
}
