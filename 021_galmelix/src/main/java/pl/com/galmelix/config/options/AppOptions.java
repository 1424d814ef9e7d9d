package pl.com.galmelix.config.options;

/**
 * The switches the certificate selection dialogs read (written from their callers): whether a
 * listed certificate is also verified by its provider, and whether one certificate serves both
 * the signing and the encrypting key. Neither is switched on by the program.
 */
public final class AppOptions {

	/**
	 * Private with no setter, so both switches stay false for the whole run.
	 */
	private static boolean verificationEnabled = false;
	private static boolean sameCertificateForBoth = false;

	private AppOptions() {
	}

	public static boolean isVerificationEnabled() {
		return verificationEnabled;
	}

	public static boolean isSameCertificateForBoth() {
		return sameCertificateForBoth;
	}
}
