package pl.com.galmelix.digitalsignature.util;

import java.util.Date;

import pl.com.galmelix.crypto.library.SupportedCertificateType;

/**
 * What the certificate dialogs and formatters show of a key's certificate: the fields of its
 * KeyCertInfo taken at one moment, or a locked certificate that shows nothing.
 */
public class CertificateInfo {

	private final String basicSubject;
	private final String extendedSubject;
	private final String basicIssuer;
	private final String extendedIssuer;
	private final String serial;
	private final SupportedCertificateType certificateType;
	/**
	 * The array is stored and returned as given, without a copy, so a change by any holder shows
	 * up for all.
	 */
	private final byte[] cert;
	/**
	 * Date is mutable, and both dates are kept and handed out as given.
	 */
	private final Date validityNotBefore;
	private final Date validityNotAfter;
	private final String certOrigin;

	public CertificateInfo(String basicSubject, String extendedSubject, String basicIssuer,
			String extendedIssuer, String serial, SupportedCertificateType certificateType, byte[] cert,
			Date validityNotBefore, Date validityNotAfter, String certOrigin) {
		this.basicSubject = basicSubject;
		this.extendedSubject = extendedSubject;
		this.basicIssuer = basicIssuer;
		this.extendedIssuer = extendedIssuer;
		this.serial = serial;
		this.certificateType = certificateType;
		this.cert = cert;
		this.validityNotBefore = validityNotBefore;
		this.validityNotAfter = validityNotAfter;
		this.certOrigin = certOrigin;
	}

	/**
	 * Every field except the type is null, so callers must check for LOCKED before reading names,
	 * dates or bytes.
	 */
	public static CertificateInfo createLocked() {
		return new CertificateInfo(null, null, null, null, null, SupportedCertificateType.LOCKED, null, null,
				null, null);
	}

	public String getBasicSubject() {
		return basicSubject;
	}

	public String getExtendedSubject() {
		return extendedSubject;
	}

	public String getBasicIssuer() {
		return basicIssuer;
	}

	public String getExtendedIssuer() {
		return extendedIssuer;
	}

	public String getSerial() {
		return serial;
	}

	public SupportedCertificateType getCertificateType() {
		return certificateType;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getCert() {
		return cert;
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	public String getCertOrigin() {
		return certOrigin;
	}
}
