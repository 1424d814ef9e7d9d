package pl.com.galmelix.crypto.library;

/**
 * The signature formats of the task lists ("Format", "XAdESForm", "PKCS7Form"...). Each belongs to
 * a family (XAdES, CMS, PAdES...) at a level: 0 the basic form, 1 with a signature time-stamp,
 * 2 with complete validation references, 3 with their values, 4 archival, 5 an archival refresh.
 * toString gives the format's name as the task lists write it.
 */
public enum SignatureType {

	/**
	 * Levels are compared only within a family. The numbers mean the same step across families,
	 * for example 4 is archival in XAdES, CMS and PAdES.
	 */
	XAdES_BES("XAdES-BES", Family.XADES, 0),
	XAdES_T("XAdES-T", Family.XADES, 1),
	XAdES_C("XAdES-C", Family.XADES, 2),
	XAdES_XL("XAdES-XL", Family.XADES, 3),
	XAdES_A("XAdES-A", Family.XADES, 4),
	XAdES_A_REFRESH("XAdES-A-REFRESH", Family.XADES, 5),
	EPO_XAdES_BES("EPO-XAdES-BES", Family.ENVELOPED, 0),
	EPO_XAdES_C("EPO-XAdES-C", Family.ENVELOPED, 2),
	EPO_XAdES_A("EPO-XAdES-A", Family.ENVELOPED, 4),
	/**
	 * CERBER sits at level 0 of ENVELOPED, so isParentThan counts EPO-XAdES-C and EPO-XAdES-A as
	 * parents of it.
	 */
	CERBER("CERBER", Family.ENVELOPED, 0),
	XMLDSIG("XMLDSIG", Family.XMLDSIG, 0),
	PKCS7("PKCS#7", Family.CMS, 0),
	PKCS7_T("PKCS#7-T", Family.CMS, 1),
	PKCS7_C("PKCS#7-C", Family.CMS, 2),
	PKCS7_XL("PKCS#7-XL", Family.CMS, 3),
	PKCS7_A("PKCS#7-A", Family.CMS, 4),
	CAdES_BES("CAdES-BES", Family.CMS, 0),
	CAdES_T("CAdES-T", Family.CMS, 1),
	/**
	 * TIMESTAMP is a family of its own, so isPKCS7 is false for this format.
	 */
	TIMESTAMP_P7("PKCS#7 with Time", Family.TIMESTAMP, 0),
	SMIME("SMIME", Family.SMIME, 0),
	SMIME_T("SMIME with Time", Family.SMIME, 1),
	PAdES("PAdES", Family.PADES, 0),
	/**
	 * PAdES and PAdES-BES are both level 0, so neither is a parent of the other.
	 */
	PAdES_BES("PAdES-BES", Family.PADES, 0),
	PAdES_T("PAdES-T", Family.PADES, 1),
	/**
	 * PAdES-LTV skips levels 2 and 3. It is archival and a parent of PAdES-T.
	 */
	PAdES_LTV("PAdES-LTV", Family.PADES, 4),
	PAdES_LTV_REFRESH("PAdES-LTV-REFRESH", Family.PADES, 5),
	ASICS_XADES_BES("ASIC-S-XAdES-BES", Family.ASICS_XADES, 0),
	ASICS_XADES_T("ASIC-S-XAdES-T", Family.ASICS_XADES, 1),
	ASICS_CADES_BES("ASIC-S-CAdES-BES", Family.ASICS_CADES, 0),
	ASICS_CADES_T("ASIC-S-CAdES-T", Family.ASICS_CADES, 1),
	ELS("ELS", Family.ELS, 0),
	ELD("ELD", Family.ELD, 0),
	ELN("ELN", Family.ELN, 0),
	RSA("RSA", Family.RSA, 0),
	/**
	 * RSA and RSA-SHA256 share level 0 of one family, so neither extends the other.
	 */
	RSA_SHA256("RSA-SHA256", Family.RSA, 0),
	UNDETERMINED("UNDETERMINED", Family.UNDETERMINED, 0);

	enum Family {
		XADES, ENVELOPED, XMLDSIG, CMS, TIMESTAMP, SMIME, PADES, ASICS_XADES, ASICS_CADES, ELS, ELD, ELN, RSA, UNDETERMINED
	}

	private final String name;
	private final Family family;
	private final int level;

	SignatureType(String name, Family family, int level) {
		this.name = name;
		this.family = family;
		this.level = level;
	}

	@Override
	public String toString() {
		return name;
	}

	/** The format with this name (as the task lists write it, or the constant's name; any case), or null. */
	public static SignatureType getFromName(String name) {
		if (name != null)
			for (SignatureType type : values())
				if (type.name.equalsIgnoreCase(name.trim()) || type.name().equalsIgnoreCase(name.trim()))
					return type;
		return null;
	}

	/** Whether this is a higher level of the same family as other (so a signature in other can be extended to it). */
	public boolean isParentThan(SignatureType other) {
		// For example, XAdES_A.isParentThan(XAdES_T) is true because 4 > 1.
		// XAdES_T.isParentThan(PKCS7) is false because the families differ. Equal levels give
		// false.
		return other != null && family == other.family && level > other.level;
	}

	/** Whether the form carries a signature time-stamp (level T and above). */
	public boolean hasTimestamp() {
		// Every level from 1 upwards counts, so the C, XL, A and LTV forms do too.
		return level >= 1;
	}

	/** Whether the form is an archival one (XAdES-A, PKCS#7-A, PAdES-LTV and their refreshes). */
	public boolean isArchivalForm() {
		// Level 5 refreshes count as well.
		return level >= 4;
	}

	public boolean isXAdES() {
		return family == Family.XADES;
	}

	/** The XAdES forms embedded in the signed document (EPO, CERBER). */
	public boolean isEnveloped() {
		return family == Family.ENVELOPED;
	}

	public boolean isXMLDSIG() {
		return family == Family.XMLDSIG;
	}

	/** CMS signatures (PKCS#7, CAdES); not a bare time-stamp token. */
	public boolean isPKCS7() {
		return family == Family.CMS;
	}

	public boolean isSMIME() {
		return family == Family.SMIME;
	}

	public boolean isPADES() {
		return family == Family.PADES;
	}

	public boolean isASICSXAdES() {
		return family == Family.ASICS_XADES;
	}

	public boolean isASICSCAdES() {
		return family == Family.ASICS_CADES;
	}

	/** Either ASiC-S form (the signature goes into a container with the signed file). */
	public boolean isASIC() {
		return isASICSXAdES() || isASICSCAdES();
	}

	public boolean isCERBER() {
		// This compares the constant itself, so the other ENVELOPED forms answer false.
		return this == CERBER;
	}

	public boolean isELS() {
		return family == Family.ELS;
	}

	public boolean isELD() {
		return family == Family.ELD;
	}

	public boolean isELN() {
		return family == Family.ELN;
	}

	/** The raw RSA signature of the data (the signing adapter's StreamSigner), with its default digest. */
	public boolean isRSASignature() {
		return this == RSA;
	}

	/** The raw RSA signature of the data's SHA-256 digest. */
	public boolean isRSASHA256() {
		return this == RSA_SHA256;
	}

	public boolean isUndetermined() {
		return family == Family.UNDETERMINED;
	}
}
