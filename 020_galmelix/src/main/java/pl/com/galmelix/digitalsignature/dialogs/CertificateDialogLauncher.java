/*
 * When run, builds a CertificateDialog2 from fixed arguments and shows it.
 */
package pl.com.galmelix.digitalsignature.dialogs;

class CertificateDialogLauncher implements Runnable {

    @Override
    public void run() {
        new CertificateDialog2(null, true, null, false, true).setVisible(true);
    }
}
