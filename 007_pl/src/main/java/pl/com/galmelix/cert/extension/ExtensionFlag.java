package pl.com.galmelix.cert.extension;

/**
 * The obfuscator's switch that {@link CertExtensions} tests (in no part; written from its caller): set, as it
 * stands, the extensions take their ordinary path (the certificate and both time ranges, each under its own
 * tag).
 */
public class ExtensionFlag {

	/**
	 * The field is private and has no setter here, so isEnabled always returns true.
	 */
	private static boolean enabled = true;

	public static boolean isEnabled() {
		return enabled;
	}
}
