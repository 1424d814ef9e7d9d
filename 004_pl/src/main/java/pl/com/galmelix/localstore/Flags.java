package pl.com.galmelix.localstore;

/** The kind of revocation data. */
public enum Flags {
	/**
	 * Returned by RevocationInformation.getRevocationType to tell CRL from OCSP data.
	 */
	CRL, OCSP
}
