package pl.com.galmelix.x509;

/**
 * The result of a certificate check (HardwareAdapter.verifyCertificate): its status, the
 * checker's message, and the CRL that revoked it.
 */
public class VerificationResult {

	private VerificationStatus status;
	private String message;
	/**
	 * The three CRL fields are null until set, and nothing here keeps them in line with status.
	 */
	private String crlIssuer;
	private String crlThisUpdate;
	private String crlSerialNumber;

	public void setStatus(VerificationStatus status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCrlIssuer(String crlIssuer) {
		this.crlIssuer = crlIssuer;
	}

	public void setCrlThisUpdate(String crlThisUpdate) {
		this.crlThisUpdate = crlThisUpdate;
	}

	public void setCrlSerialNumber(String crlSerialNumber) {
		this.crlSerialNumber = crlSerialNumber;
	}
}
