/*
 * Holds a summary of one certificate: subject and issuer names, serial number, validity dates,
 * selected subject attributes, key usage and certificate type. It is filled either from a
 * KeyCertInfo, or with placeholder strings from a static table when it stands for a locked entry.
 * Trust-list state, QSCD, the auto-managed flag and the invalid-extension map are set later
 * through setters; the factory, for one, sets the invalid extensions. Equality rests on extended
 * subject, extended issuer, serial number and certificate type. The STRINGS table is built once by
 * the static initializer through decode, and the locked constructor and toString read it.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.trustlist.TslInfoWrapper;
import pl.com.galmelix.trustlist.VerificationContext;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

public class CertificateInfoWrapper {
	private String basicSubject = null;
	private String basicIssuer = null;
	private String extendedSubject = null;
	private String extendedIssuer = null;
	private String serialNumber = null;
	private byte[] certBytes = null;
	private Date validityNotBefore = null;
	private Date validityNotAfter = null;
	private boolean locked = false;
	private String subjectCommonName = null;
	private String subjectGivenName = null;
	private String subjectSurName = null;
	private String organizationIdentifier = null;
	private String organizationName = null;
	private String countryName = null;
	private Boolean keyEncipherment = null;
	private CertificateUsage certUsage = null;
	private SupportedCertificateType certType = null;
	private boolean qscd = false;
	private boolean autoManaged = false;
	/**
	 * Filled only through setInvalidExtensions; null until a caller sets it.
	 */
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;

	/**
	 * These three trust-list fields are never set by either constructor, only through their
	 * setters.
	 */
	private boolean onTSL = false;
	private VerificationContext tspServiceProviderWrapper = null;
	private TslInfoWrapper tslInfoWrapper = null;

	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return invalidExtensions;
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}

	/**
	 * Builds a placeholder with no certificate behind it: the name and serial fields take entries
	 * 7 and 9 of the string table. Dates, certBytes, certType and the subject attributes stay
	 * null.
	 */
	public CertificateInfoWrapper(boolean locked) {
		this.locked = locked;
		basicSubject = STRINGS[7];
		basicIssuer = STRINGS[9];
		extendedSubject = STRINGS[9];
		extendedIssuer = STRINGS[9];
		serialNumber = STRINGS[9];
	}

	/**
	 * Copies every name, serial and date field from certInfo and reads the subject attributes
	 * through the decoded certificate; locked stays false. An InvalidBERException or any other
	 * failure while reading common name, given name or surname propagates to the caller.
	 */
	public CertificateInfoWrapper(KeyCertInfo certInfo) throws InvalidBERException {
		basicSubject = certInfo.getBasicSubject();
		basicIssuer = certInfo.getBasicIssuer();
		extendedSubject = certInfo.getExtendedSubject();
		extendedIssuer = certInfo.getExtendedIssuer();
		this.serialNumber = certInfo.getSerial();
		certBytes = ByteArrayUtil.clone(certInfo.getCert());

		validityNotBefore = certInfo.getValidityNotBefore();
		validityNotAfter = certInfo.getValidityNotAfter();

		subjectCommonName = certInfo.getCertDecoded().getInfo().getSubject().h();
		subjectGivenName = certInfo.getCertDecoded().getInfo().getSubject().l();
		subjectSurName = certInfo.getCertDecoded().getInfo().getSubject().k();
		// The next three attributes are optional: any exception is swallowed, so the field simply
		// stays null and construction still succeeds.
		try {
			organizationName = certInfo.getCertDecoded().getInfo().getSubject().m();
		}
		catch (Exception e) {
		}
		try {
			organizationIdentifier = certInfo.getCertDecoded().getInfo().getSubject().i();
		}
		catch (Exception e) {
		}
		try {
			countryName = certInfo.getCertDecoded().getInfo().getSubject().n();
		}
		catch (Exception e) {
		}

		keyEncipherment = certInfo.isKeyEncipherment();
		certUsage = certInfo.getCertUsage();
		certType = certInfo.getCertificateType();
		qscd = certInfo.isQulifiedSecureDevice();
	}

	public boolean isQSCD() {
		return qscd;
	}

	public void setQSCD(boolean qscd) {
		this.qscd = qscd;
	}

	public String getBasicSubject() {
		return basicSubject;
	}

	public String getBasicIssuer() {
		return basicIssuer;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Returns ByteArrayUtil.clone of certBytes rather than the field itself.
	 */
	public byte[] getBuffer() {
		return ByteArrayUtil.clone(certBytes);
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof CertificateInfoWrapper) {
			CertificateInfoWrapper other = (CertificateInfoWrapper) o;
			// Each stage runs only if the previous one matched, so the first differing field ends
			// the comparison. The third argument to StringUtil.equals is passed the same way for
			// all three strings.
			result = StringUtil.equals(extendedSubject, other.extendedSubject, false);
			if (result) {
				result = StringUtil.equals(extendedIssuer, other.extendedIssuer, false);
			}
			if (result) {
				result = StringUtil.equals(serialNumber, other.serialNumber, false);
			}
			if (result) {
				// Reads the other side's type through its getter while this side uses the field
				// directly; both give the same value.
				result = certTypesEqual(certType, other.getCertType());
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Null-safe comparison: two nulls are equal, one null is unequal, otherwise it defers to
	 * SupportedCertificateType.equals.
	 */
	private boolean certTypesEqual(SupportedCertificateType type1, SupportedCertificateType type2) {
		if (type1 == null) {
			if (type2 == null) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if (type2 == null) {
				return false;
			}
			else {
				return type1.equals(type2);
			}
		}
	}

	public String getExtendedIssuer() {
		return extendedIssuer;
	}

	public String getExtendedSubject() {
		return extendedSubject;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isAutoManaged() {
		return autoManaged;
	}

	public void setAutoManaged(boolean autoManaged) {
		this.autoManaged = autoManaged;
	}

	public String getSubjectCommonName() {
		return subjectCommonName;
	}

	public String getSubjectGivenName() {
		return subjectGivenName;
	}

	public String getSubjectSurName() {
		return subjectSurName;
	}

	public String getOrganizationIdentifier() {
		return organizationIdentifier;
	}

	public void setOrganizationIdentifier(String organizationIdentifier) {
		this.organizationIdentifier = organizationIdentifier;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public Boolean getKeyEncipherment() {
		return keyEncipherment;
	}

	public CertificateUsage getCertUsage() {
		return certUsage;
	}

	public void setCertUsage(CertificateUsage certUsage) {
		this.certUsage = certUsage;
	}

	public boolean isOnTSL() {
		return onTSL;
	}

	public void setOnTSL(boolean onTSL) {
		this.onTSL = onTSL;
	}

	public VerificationContext getTspServiceProviderWrapper() {
		return tspServiceProviderWrapper;
	}

	public void setTspServiceProviderWrapper(VerificationContext tspServiceProviderWrapper) {
		this.tspServiceProviderWrapper = tspServiceProviderWrapper;
	}

	public TslInfoWrapper getTslInfoWrapper() {
		return tslInfoWrapper;
	}

	public void setTslInfoWrapper(TslInfoWrapper tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}

	/**
	 * Joins fixed table entries 0, 3, 5, 4, 1, 6, 8 and 2 with cert type, TSL flag, extended
	 * subject, extended issuer, serial and both validity dates. The dates are formatted with the
	 * deprecated Date.toGMTString.
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append(STRINGS[0]);
		s.append(STRINGS[3]);
		s.append(getCertType());
		s.append(STRINGS[5]);
		s.append(onTSL);
		s.append(STRINGS[4]);
		s.append(getExtendedSubject());
		s.append(STRINGS[1]);
		s.append(getExtendedIssuer());
		s.append(STRINGS[6]);
		s.append(getSerialNumber());
		// Both validity dates are dereferenced here, so they must be non-null when toString runs.
		s.append(STRINGS[8]
			+ getValidityNotBefore().toGMTString());
		s.append(STRINGS[2]
			+ getValidityNotAfter().toGMTString());
		return s.toString();
	}

	public SupportedCertificateType getCertType() {
		return certType;
	}

	public void setCertType(SupportedCertificateType certType) {
		this.certType = certType;
	}

	/**
	 * Ten entries, assigned once in the static block below; indexes 0 to 9 are read by the
	 * constructor and toString.
	 */
	private static final String[] STRINGS;

	// Builds the string table from two encoded segments; each chunk after the first
	// is prefixed by a char holding its length.
	static {
		String[] decoded = new String[10];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 12;
		// pos starts one before the first chunk so the pos++ at the loop head lands on index 0. On
		// later passes the same increment steps over the length char just read.
		int pos = -1;
		while (true) {
			pos++;
			// count keeps rising across both loops, so the first segment fills the low indexes and
			// the second continues where it stopped.
			decoded[count++] = decode(encoded.substring(pos, pos + chunkLength), 55);
			if ((pos += chunkLength) >= length) {
				break;
			}
			// The char found right after a chunk is taken as the next chunk's length. For example,
			// after a 12-char chunk at 0..11, the length is read at index 12 and the next chunk
			// starts at 13.
			chunkLength = encoded.charAt(pos);
		}
		encoded = "";
		length = encoded.length();
		chunkLength = 11;
		pos = -1;
		while (true) {
			pos++;
			// Same walk as the first loop, but the second segment starts with an 11-char chunk and
			// uses key 84 instead of 55.
			decoded[count++] = decode(encoded.substring(pos, pos + chunkLength), 84);
			if ((pos += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		STRINGS = decoded;
	}

	/**
	 * XORs each char with key ^ mask, where the mask cycles through seven values by position i %
	 * 7. For example, at i = 8 the index falls in case 1, so the mask is 93, and with key 55 the
	 * char is XORed with 55 ^ 93 = 106.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 15;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		// Interning means equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
