package pl.com.galmelix.crypto.library;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

/**
 * The digest algorithms the SDK signs and verifies with: JCA name (toString), object identifier,
 * XML-DSig URI and digest length in bytes.
 */
public enum SupportedDigestAlgorithm {

	SHA1("SHA-1", "1.3.14.3.2.26", "http://www.w3.org/2000/09/xmldsig#sha1", 20),
	SHA224("SHA-224", "2.16.840.1.101.3.4.2.4", "http://www.w3.org/2001/04/xmldsig-more#sha224", 28),
	SHA256("SHA-256", "2.16.840.1.101.3.4.2.1", "http://www.w3.org/2001/04/xmlenc#sha256", 32),
	SHA384("SHA-384", "2.16.840.1.101.3.4.2.2", "http://www.w3.org/2001/04/xmldsig-more#sha384", 48),
	SHA512("SHA-512", "2.16.840.1.101.3.4.2.3", "http://www.w3.org/2001/04/xmlenc#sha512", 64),
	MD5("MD5", "1.2.840.113549.2.5", "http://www.w3.org/2001/04/xmldsig-more#md5", 16),
	RIPEMD160("RIPEMD160", "1.3.36.3.2.1", "http://www.w3.org/2001/04/xmlenc#ripemd160", 20);

	private final String jcaName;
	/** The control-flow switch its callers read (false unless one sets it). */
	public static boolean flowFlag;

	private final OBJECT_IDENTIFIER oid;
	private final String uri;
	private final int length;

	SupportedDigestAlgorithm(String jcaName, String oid, String uri, int length) {
		this.jcaName = jcaName;
		// Each constant builds its object identifier once, from the dotted text.
		this.oid = new OBJECT_IDENTIFIER(oid);
		this.uri = uri;
		this.length = length;
	}

	/**
	 * SHA-256 is also the digest that the signature method URIs fall back to when they are given
	 * none.
	 */
	public static SupportedDigestAlgorithm getDefault() {
		return SHA256;
	}

	public OBJECT_IDENTIFIER getOid() {
		return oid;
	}

	public String getXMLDSIGConstant() {
		return uri;
	}

	/** The JCA name, as MessageDigest.getInstance takes it. */
	@Override
	public String toString() {
		return jcaName;
	}

	/**
	 * A null algorithm gives 0 instead of throwing.
	 */
	public static int getDigestLength(SupportedDigestAlgorithm algorithm) {
		return algorithm == null ? 0 : algorithm.length;
	}

	/** The algorithm with this object identifier, or null. */
	public static SupportedDigestAlgorithm fromOid(OBJECT_IDENTIFIER oid) {
		for (SupportedDigestAlgorithm algorithm : values())
			if (algorithm.oid.equals(oid))
				return algorithm;
		return null;
	}

	/** The algorithm with this XML-DSig URI, or null. */
	public static SupportedDigestAlgorithm fromUri(String uri) {
		for (SupportedDigestAlgorithm algorithm : values())
			if (algorithm.uri.equals(uri))
				return algorithm;
		return null;
	}

	/** The algorithm named so (constant or JCA name, any case, dash optional) or with this URI; else null. */
	public static SupportedDigestAlgorithm fromName(String name) {
		// Example: "SHA256", "sha-256" and "Sha256" all give SHA256. The step that drops the dash
		// is the one that matches the JCA name written without it.
		if (name == null)
			return null;
		for (SupportedDigestAlgorithm algorithm : values())
			if (algorithm.name().equalsIgnoreCase(name) || algorithm.jcaName.equalsIgnoreCase(name)
					|| algorithm.jcaName.replace("-", "").equalsIgnoreCase(name))
				return algorithm;
		// Falls back to the URI table, so an XML-DSig digest URI also works as a name.
		return fromUri(name);
	}
}
