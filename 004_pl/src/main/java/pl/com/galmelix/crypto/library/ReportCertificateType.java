package pl.com.galmelix.crypto.library;

/** The kind of the signing certificate a verification report names. */
public enum ReportCertificateType {
	/**
	 * Renaming a constant changes what name() and valueOf() give for it.
	 */
	QUALIFIED, QUALIFIED_ESEAL, QUALIFIED_WEB, NONQUALIFIED, NONQUALIFIED_ESEAL, NONQUALIFIED_OSOBISTY, NONQUALIFIED_WEB, NON_DETERMINED
}
