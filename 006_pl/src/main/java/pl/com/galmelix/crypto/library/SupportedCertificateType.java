package pl.com.galmelix.crypto.library;

/** What a signing certificate is found to be. */
public enum SupportedCertificateType {
	/**
	 * Declaration order fixes each constant's ordinal, so reordering changes any ordinal-based
	 * use.
	 */
	QUALIFIED, QUALIFIED_NON_CONFIRMED, NONQUALIFIED, NONQUALIFIED_OSOBISTY, LOCKED, NON_DETERMINED
}
