package pl.com.galmelix.digitalsignature.dialog;

import javax.swing.UIManager;

import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;

// asks whether to read the keys again after a round that found none; the question's own texts are in no part, so
// it carries the window's title and the look and feel's yes/no
class ConfirmTask implements Runnable {

    final SignatureThread thread;

    ConfirmTask(SignatureThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        KeySelectionDialog dialog = thread.controller;
        ProgressDialog progress = KeySelectionDialog.getProgressDialog(dialog);
        if (progress != null) {
            // Hidden, not disposed, so the same progress dialog can show again if the keys are
            // read again.
            progress.setVisible(false);
        }
        // The message text is empty. The button labels come from the look and feel, so they follow
        // its locale.
        KeySelectionDialog.setMessageDialog(dialog,
                pl.com.galmelix.digitalsignature.dialogs.DialogFactory.createMessageDialogWithFlag(dialog.owner,
                        dialog.getTitle(), "", UIManager.getString("OptionPane.yesButtonText"),
                        UIManager.getString("OptionPane.noButtonText"), true));
        KeySelectionDialog.getMessageDialog(dialog).setVisible(true);
    }
}
