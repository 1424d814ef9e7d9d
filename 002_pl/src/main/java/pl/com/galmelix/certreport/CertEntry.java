package pl.com.galmelix.certreport;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/** One certificate of a card or token in a certificate report: the certificate, whether it is qualified and its slot. */
public class CertEntry {

	private final KeyCertInfo certInfo;
	private final boolean qualified;
	private final String slotName;

	/**
	 * The three values are stored as given, with no checks, so a null certInfo or slotName passes
	 * through to the getters.
	 */
	public CertEntry(KeyCertInfo certInfo, boolean qualified, String slotName) {
		this.certInfo = certInfo;
		this.qualified = qualified;
		this.slotName = slotName;
	}

	public KeyCertInfo getCertInfo() {
		return certInfo;
	}

	public boolean isQualified() {
		return qualified;
	}

	public String getSlotName() {
		return slotName;
	}
}
