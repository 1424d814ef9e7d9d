package pl.com.galmelix.crypto.library;

/** Finds the digest algorithm of an XML-DSig signature method (e.g. "...#rsa-sha256" gives SHA256). */
public class DigestLookup {

	/** The digest named after the signature method's last '-' (or the name itself), or null. */
	public static SupportedDigestAlgorithm getFromString(String signatureMethod) {
		// Null gives null rather than a NullPointerException from substring.
		if (signatureMethod == null)
			return null;
		// For example, "ecdsa-sha384" passes "sha384"; whether that name matches is left to
		// fromName.
		return SupportedDigestAlgorithm.fromName(signatureMethod.substring(signatureMethod.lastIndexOf('-') + 1));
	}
}
