package pl.com.galmelix.x509;

/**
 * The outcome of a certificate check (HardwareAdapter.verifyCertificate): valid, revoked on a
 * CRL, or not finished.
 */
public enum VerificationStatus {
	/**
	 * NOT_COMPLETED gives no verdict, so it is neither valid nor revoked.
	 */
	OK, BAD, NOT_COMPLETED
}
