package pl.com.galmelix.crypto.library;

/**
 * The obfuscator's switches that the library's classes test (opaque predicates, not a licence or
 * feature check): as they stand, every caller takes its ordinary path.
 */
public class FeatureGate {

	/**
	 * Nothing in the class changes these, so isEnabled, isActive and guardFlag always return true,
	 * and isLicensed and controlFlag always return false.
	 */
	private static boolean control = false;
	private static boolean guard = true;

	public static boolean controlFlag() {
		return control;
	}

	public static boolean guardFlag() {
		return guard;
	}

	public static boolean isEnabled() {
		return guard;
	}

	public static boolean isActive() {
		return guard;
	}

	public static boolean isLicensed() {
		return control;
	}
}
