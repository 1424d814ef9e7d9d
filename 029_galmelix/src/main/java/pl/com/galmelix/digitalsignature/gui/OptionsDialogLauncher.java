/*
 * Builds a CertificateDialog2 over a new JFrame that this code never shows, with a null third
 * argument, and makes the dialog visible.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog2;

import javax.swing.JFrame;

final class OptionsDialogLauncher implements Runnable {

    @Override
    public void run() {
        CertificateDialog2 od = new CertificateDialog2(new JFrame(), true, null, false, true);
        od.setVisible(true);
    }
}
