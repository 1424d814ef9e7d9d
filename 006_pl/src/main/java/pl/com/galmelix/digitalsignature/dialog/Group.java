package pl.com.galmelix.digitalsignature.dialog;

/**
 * Opens a {@link CertificateInfoDialog} on the event dispatch thread for its main (in no part; written from
 * that call, as 020's {@code CertificateDialogLauncher} opens its dialog).
 */
class Group implements Runnable {
	@Override
	public void run() {
		// A Runnable, so a caller can hand it to the event thread where Swing windows belong.
		new CertificateInfoDialog(null, true, null, false).setVisible(true);
	}
}
