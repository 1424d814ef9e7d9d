package pl.com.galmelix.signature;

/** The trust service statuses that decide whether a trusted list's service is qualified (ETSI TS 119 612). */
public enum ServiceStatus {
	/**
	 * Only these two statuses are known; any other URI maps to null.
	 */
	Granted("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted"),
	RecognisedAtNationalLevel("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel");

	private final String value;

	ServiceStatus(String value) {
		this.value = value;
	}

	/** The status a list names by its URI; {@code null} for any other status. */
	public static ServiceStatus fromValue(String value) {
		// Exact, case-sensitive match. A null value matches nothing and gives null, as equals on
		// null is false.
		for (ServiceStatus status : values()) {
			if (status.value.equals(value)) {
				return status;
			}
		}
		return null;
	}
}
