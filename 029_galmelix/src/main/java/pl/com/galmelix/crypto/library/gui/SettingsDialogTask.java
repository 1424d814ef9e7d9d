/*
 * When run, builds a SettingsDialog with a fresh JDialog as owner and shows it.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.JDialog;

final class SettingsDialogTask implements Runnable {
    public void run() {
        new SettingsDialog(new JDialog(), true).setVisible(true);
    }
}
