package pl.com.galmelix.crypto.provider.toolkit;

/**
 * A request to renew a certificate held on a token (HardwareAdapter.signCertificateRequest): the
 * certificate whose subject the request repeats and that signs it, and either a new key pair or a
 * key already on the token.
 */
public class CertificateRequest {

	private CertificateObject certificateObject;
	/**
	 * This flag and keyPairRequest are set on their own; neither setter clears or checks the
	 * other.
	 */
	private boolean generateKeyPair;
	private PrivateKeyItem keyPairRequest;

	public CertificateObject getCertificateObject() {
		return certificateObject;
	}

	public void setCertificateObject(CertificateObject certificateObject) {
		this.certificateObject = certificateObject;
	}

	public boolean isGenerateKeyPair() {
		return generateKeyPair;
	}

	public void setGenerateKeyPair(boolean generateKeyPair) {
		this.generateKeyPair = generateKeyPair;
	}

	public PrivateKeyItem getKeyPairRequest() {
		return keyPairRequest;
	}

	public void setKeyPairRequest(PrivateKeyItem keyPairRequest) {
		this.keyPairRequest = keyPairRequest;
	}
}
