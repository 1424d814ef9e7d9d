package pl.com.galmelix.crypto.library;

/** What a certificate's key may be used for: signatures of a person or the seal of an organisation. */
public enum CertificateUsage {
	SIGNATURES, SEAL
}
