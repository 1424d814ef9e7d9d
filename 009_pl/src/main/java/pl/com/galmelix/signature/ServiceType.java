package pl.com.galmelix.signature;

/** The trust service types that decide whether a trusted list's service is qualified (ETSI TS 119 612). */
public enum ServiceType {
	SvcTypeCAQC("http://uri.etsi.org/TrstSvc/Svctype/CA/QC"),
	SvcTypeCRLQC("http://uri.etsi.org/TrstSvc/Svctype/Certstatus/CRL/QC"),
	SvcTypeOCSPQC("http://uri.etsi.org/TrstSvc/Svctype/Certstatus/OCSP/QC"),
	SvcTypeTSAQTST("http://uri.etsi.org/TrstSvc/Svctype/TSA/QTST"),
	/**
	 * This URI sits directly under Svctype, not under a sub-path like the others.
	 */
	SvcTypeNationalRootQC("http://uri.etsi.org/TrstSvc/Svctype/NationalRootCA-QC");

	private final String value;

	ServiceType(String value) {
		this.value = value;
	}

	/** The type a list names by its URI; {@code null} for any other type. */
	public static ServiceType fromValue(String value) {
		// Exact, case-sensitive match on the URI. Null or any type not listed gives null, so
		// callers must check.
		for (ServiceType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
