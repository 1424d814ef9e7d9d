package pl.com.galmelix.digitalsignature.gui;

import javax.swing.JFrame;

/**
 * Opens the progress dialog for {@link ProgressDialog#main(String[])}.
 */
class ProgressDialogLauncher implements Runnable {
    @Override
    public void run() {
        // A new JFrame, which is never shown itself, owns the dialog.
        new ProgressDialog(new JFrame(), true, null).setVisible(true);
    }
}
