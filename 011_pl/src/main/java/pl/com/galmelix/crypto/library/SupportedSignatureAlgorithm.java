package pl.com.galmelix.crypto.library;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * The signature algorithms the SDK signs and verifies with: JCA name (toString), object
 * identifier, key algorithm and digest; and the XML-DSig signature method URIs for a digest and a
 * key type.
 */
public enum SupportedSignatureAlgorithm {

	SHA1withRSA("SHA1withRSA", "1.2.840.113549.1.1.5", Key.RSA, SupportedDigestAlgorithm.SHA1),
	SHA2_256withRSA("SHA256withRSA", "1.2.840.113549.1.1.11", Key.RSA, SupportedDigestAlgorithm.SHA256),
	SHA2_384withRSA("SHA384withRSA", "1.2.840.113549.1.1.12", Key.RSA, SupportedDigestAlgorithm.SHA384),
	SHA2_512withRSA("SHA512withRSA", "1.2.840.113549.1.1.13", Key.RSA, SupportedDigestAlgorithm.SHA512),
	RSA_RIPEMD160("RIPEMD160withRSA", "1.3.36.3.3.1.2", Key.RSA, SupportedDigestAlgorithm.RIPEMD160),
	SHA1withECDSA("SHA1withECDSA", "1.2.840.10045.4.1", Key.ECDSA, SupportedDigestAlgorithm.SHA1),
	SHA2_256withECDSA("SHA256withECDSA", "1.2.840.10045.4.3.2", Key.ECDSA, SupportedDigestAlgorithm.SHA256),
	SHA2_384withECDSA("SHA384withECDSA", "1.2.840.10045.4.3.3", Key.ECDSA, SupportedDigestAlgorithm.SHA384),
	SHA2_512withECDSA("SHA512withECDSA", "1.2.840.10045.4.3.4", Key.ECDSA, SupportedDigestAlgorithm.SHA512);

	/** Key algorithms, with the object identifier of their public keys. */
	enum Key {
		/**
		 * DSA carries only its identifier here. No signature constant uses it, so a DSA key never
		 * matches in the lookups below.
		 */
		RSA("1.2.840.113549.1.1.1"), DSA("1.2.840.10040.4.1"), ECDSA("1.2.840.10045.2.1");

		final OBJECT_IDENTIFIER oid;

		Key(String oid) {
			this.oid = new OBJECT_IDENTIFIER(oid);
		}
	}

	private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
	private static final String DSIG_MORE = "http://www.w3.org/2001/04/xmldsig-more#";
	private static final String DSIG11 = "http://www.w3.org/2009/xmldsig11#";

	private final String jcaName;
	private final OBJECT_IDENTIFIER oid;
	private final Key key;
	private final SupportedDigestAlgorithm digest;

	SupportedSignatureAlgorithm(String jcaName, String oid, Key key, SupportedDigestAlgorithm digest) {
		this.jcaName = jcaName;
		this.oid = new OBJECT_IDENTIFIER(oid);
		this.key = key;
		this.digest = digest;
	}

	public OBJECT_IDENTIFIER getOid() {
		return oid;
	}

	/** The JCA name, as Signature.getInstance takes it. */
	@Override
	public String toString() {
		return jcaName;
	}

	/** The algorithm with this object identifier, or null. */
	public static SupportedSignatureAlgorithm getFromOID(OBJECT_IDENTIFIER oid) {
		for (SupportedSignatureAlgorithm algorithm : values())
			if (algorithm.oid.equals(oid))
				return algorithm;
		return null;
	}

	/** The algorithm for a key algorithm's identifier (e.g. rsaEncryption) and a digest's, or null. */
	public static SupportedSignatureAlgorithm getFromCombination(OBJECT_IDENTIFIER keyOid, OBJECT_IDENTIFIER digestOid) {
		// An unknown digest identifier gives null. No constant has a null digest, so the result is
		// then null.
		SupportedDigestAlgorithm digest = SupportedDigestAlgorithm.fromOid(digestOid);
		for (SupportedSignatureAlgorithm algorithm : values())
			if (algorithm.key.oid.equals(keyOid) && algorithm.digest == digest)
				return algorithm;
		return null;
	}

	/** The algorithm an algorithm identifier names, or null. */
	public static SupportedSignatureAlgorithm fromAlgorithm(AlgorithmIdentifier identifier) {
		// A null identifier gives null.
		return identifier == null ? null : getFromOID(identifier.getOID());
	}

	/**
	 * The algorithm an algorithm identifier names; where it names only the key algorithm (as a CMS
	 * signer's may), the one for that key and digest.
	 */
	public static SupportedSignatureAlgorithm fromAlgorithm(AlgorithmIdentifier identifier, SupportedDigestAlgorithm digest) {
		SupportedSignatureAlgorithm algorithm = fromAlgorithm(identifier);
		// The identifier is read as a key algorithm only when its OID is not a signature OID.
		// Example: rsaEncryption with SHA-256 gives SHA2_256withRSA.
		if (algorithm == null && identifier != null && digest != null)
			algorithm = getFromCombination(identifier.getOID(), digest.getOid());
		return algorithm;
	}

	/** The RSA algorithm for a digest (SHA-1 with RSA where there is none). */
	public static SupportedSignatureAlgorithm forDigestAlgorithm(SupportedDigestAlgorithm digest) {
		// Only RSA constants are searched. A null digest, or one with no RSA constant such as MD5
		// or SHA-224, falls back to SHA1withRSA.
		for (SupportedSignatureAlgorithm algorithm : values())
			if (algorithm.key == Key.RSA && algorithm.digest == digest)
				return algorithm;
		return SHA1withRSA;
	}

	/** The algorithm an XML-DSig signature method URI names, or null. */
	public static SupportedSignatureAlgorithm getFromXMLDSIGConstant(String uri) {
		for (SupportedSignatureAlgorithm algorithm : values()) {
			// Each constant's URI is rebuilt on every call. Any key that is not RSA takes the
			// ECDSA form, since no DSA constant exists.
			String method = algorithm.key == Key.RSA ? getXMLDSIGConstantRSA(algorithm.digest)
					: getXMLDSIGConstantECDSA(algorithm.digest);
			if (method.equals(uri))
				return algorithm;
		}
		return null;
	}

	/** XML-DSig signature method URI for an RSA key and the digest. */
	public static String getXMLDSIGConstantRSA(SupportedDigestAlgorithm digest) {
		return digest == SupportedDigestAlgorithm.SHA1 ? DSIG + "rsa-sha1" : DSIG_MORE + "rsa-" + suffix(digest);
	}

	/** XML-DSig signature method URI for a DSA key and the digest. */
	public static String getXMLDSIGConstantDSA(SupportedDigestAlgorithm digest) {
		// SHA-1 keeps the 2000 namespace. Other digests use the 2009 xmldsig11 namespace, e.g.
		// SHA256 gives "...xmldsig11#dsa-sha256".
		return digest == SupportedDigestAlgorithm.SHA1 ? DSIG + "dsa-sha1" : DSIG11 + "dsa-" + suffix(digest);
	}

	/** XML-DSig signature method URI for an EC key and the digest. */
	public static String getXMLDSIGConstantECDSA(SupportedDigestAlgorithm digest) {
		return DSIG_MORE + "ecdsa-" + suffix(digest);
	}

	private static String suffix(SupportedDigestAlgorithm digest) {
		// The suffix is the lower-cased constant name, not the JCA name: RIPEMD160 gives
		// "ripemd160", and a null digest gives "sha256".
		return (digest == null ? SupportedDigestAlgorithm.getDefault() : digest).name().toLowerCase();
	}
}
