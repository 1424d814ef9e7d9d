/*
 * When run, builds a ModalDialog from null and true and shows it.
 */
package pl.com.galmelix.crypto.library.gui;

class DialogLauncher implements Runnable {

    public void run() {
        new ModalDialog(null, true).setVisible(true);
    }
}
