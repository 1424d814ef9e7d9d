package pl.com.galmelix.localstore;

/** Revocation data of a certificate: a CRL ({@link CRLRevocationInfo}) or an OCSP response ({@link OCSPRevocationInfo}). */
public interface RevocationInformation {

	/**
	 * Callers use this to tell which of the two implementations they hold.
	 */
	Flags getRevocationType();
}
