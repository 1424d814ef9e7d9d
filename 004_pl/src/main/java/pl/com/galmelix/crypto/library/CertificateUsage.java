package pl.com.galmelix.crypto.library;

/** What a certificate's key may be used for: signatures of a person or the seal of an organisation. */
public enum CertificateUsage {
	SIGNATURES, SEAL;

	/** The usage a certificate's qualified-use type stands for: the seal type (0.4.0.1862.1.6.2) is SEAL, any other SIGNATURES. */
	public static CertificateUsage fromValue(String qcType) {
		// A null qcType, or any other value, gives SIGNATURES.
		return "0.4.0.1862.1.6.2".equals(qcType) ? SEAL : SIGNATURES;
	}
}
