package pl.com.galmelix.crypto.library;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

/**
 * The commitment type a signer states (ETSI TS 101 903 / RFC 5126), with its object identifier
 * and XAdES URI; NOT_SET when none is stated.
 */
public enum CommitmentType {

	NOT_SET(null, null),
	PROOF_OF_ORIGIN("1.2.840.113549.1.9.16.6.1", "ProofOfOrigin"),
	PROOF_OF_RECEIPT("1.2.840.113549.1.9.16.6.2", "ProofOfReceipt"),
	PROOF_OF_DELIVERY("1.2.840.113549.1.9.16.6.3", "ProofOfDelivery"),
	PROOF_OF_SENDER("1.2.840.113549.1.9.16.6.4", "ProofOfSender"),
	PROOF_OF_APPROVAL("1.2.840.113549.1.9.16.6.5", "ProofOfApproval"),
	PROOF_OF_CREATION("1.2.840.113549.1.9.16.6.6", "ProofOfCreation");

	/**
	 * getURI appends the name to this prefix, for example URI_PREFIX followed by "ProofOfOrigin".
	 */
	private static final String URI_PREFIX = "http://uri.etsi.org/01903/v1.2.2#";

	private final OBJECT_IDENTIFIER oid;
	private final String name;

	CommitmentType(String oid, String name) {
		// Only NOT_SET has a null OID and name, and getOID and getURI pass those nulls on.
		this.oid = oid == null ? null : new OBJECT_IDENTIFIER(oid);
		this.name = name;
	}

	/** The object identifier; null for NOT_SET. */
	public OBJECT_IDENTIFIER getOID() {
		return oid;
	}

	/** The XAdES URI; null for NOT_SET. */
	public String getURI() {
		return name == null ? null : URI_PREFIX + name;
	}

	@Override
	public String toString() {
		// NOT_SET has no name, so it prints its constant name.
		return name == null ? name() : name;
	}

	/** The type with this object identifier; NOT_SET for any other. */
	public static CommitmentType getFromOID(OBJECT_IDENTIFIER oid) {
		for (CommitmentType type : values())
			if (type.oid != null && type.oid.equals(oid))
				return type;
		return NOT_SET;
	}

	/** The type with this XAdES URI (or its name after the '#'); NOT_SET for any other. */
	public static CommitmentType getFromURI(String uri) {
		if (uri != null)
			for (CommitmentType type : values())
				if (type.name != null && (uri.equals(type.getURI()) || uri.endsWith("#" + type.name)))
					return type;
		return NOT_SET;
	}
}
