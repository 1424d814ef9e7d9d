/*
 * Holds one certificate's details, copied from a KeyCertInfo: subject and issuer strings, serial,
 * validity dates, encoded bytes, subject name parts, and key usage and type. It also keeps state
 * that callers set later, such as the lock flag, auto-managed flag, TSL membership and invalid
 * extensions. A second constructor builds a locked placeholder whose text fields hold fixed
 * labels. equals compares extended subject, extended issuer, serial and certificate type, but
 * reduces to a type check whenever SignatureWrapper reports accumulating mode. toString builds a
 * summary from the LABELS table, which is decoded once when the class loads.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.signature.SessionState;
import pl.com.galmelix.signature.TslInfoWrapper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;

public class CertificateInfoWrapper {
	/**
	 * Cycled by character position within each chunk and XORed with the per-call key to unmask
	 * every character.
	 */
	private static final int[] MASK = { 62, 14, 111, 76, 101, 35, 8 };
	private static final String[] LABELS;

	static {
		// Ten slots are filled by two calls; the second starts at the count returned by the first,
		// so its entries follow the first group in one table.
		String[] labels = new String[10];
		int count = decodeLabels(labels, 0, "", 12, 31);
		decodeLabels(labels, count, "", 9, 9);
		LABELS = labels;
	}

	/**
	 * Decodes a packed string of masked chunks into the target array. Every chunk
	 * after the first is preceded by a character holding its length.
	 */
	private static int decodeLabels(String[] target, int count, String packed, int firstLength, int key) {
		// Returns the index after the last entry written, so a later call can continue filling the
		// same array.
		int chunkLength = firstLength;
		int position = 0;
		while (true) {
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// The index i restarts at 0 for each chunk, so the mask wraps every seven
				// characters; with key 31 and i = 0 the applied value is 31 ^ 62 = 33, and i = 7
				// uses MASK[0] again.
				chars[i] = (char) (chars[i] ^ (key ^ MASK[i % MASK.length]));
			}
			// Interning makes identical labels share one String instance.
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packed.length()) {
				return count;
			}
			// The numeric value of this separator character is the length of the next chunk, and
			// position then skips past it.
			chunkLength = packed.charAt(position);
			position++;
		}
	}

	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return this.invalidExtensions;
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> map) {
		this.invalidExtensions = map;
	}

	/**
	 * Creates a placeholder wrapper whose descriptive fields are filled with fixed labels.
	 */
	public CertificateInfoWrapper(boolean isLocked) {
		super();
		// Read before any field is set; when accumulating is on, the XmlNodeBase counters are
		// replaced with a fresh five-element array.
		boolean accumulating = SignatureWrapper.isAccumulating();
		this.locked = isLocked;
		// Only basicSubject gets LABELS[2]; the other four text fields all share LABELS[5]. Dates,
		// buffer and name parts stay null.
		this.basicSubject = LABELS[2];
		this.basicIssuer = LABELS[5];
		this.extendedSubject = LABELS[5];
		this.extendedIssuer = LABELS[5];
		this.serialNumber = LABELS[5];
		if (accumulating) {
			XmlNodeBase.setCounters(new int[5]);
		}
	}

	public CertificateInfoWrapper(KeyCertInfo cert) throws InvalidBERException {
		this.locked = false;
		this.basicSubject = cert.getBasicSubject();
		this.basicIssuer = cert.getBasicIssuer();
		this.extendedSubject = cert.getExtendedSubject();
		this.extendedIssuer = cert.getExtendedIssuer();
		this.serialNumber = cert.getSerial();
		// Passed through ByteArrayUtil.clone here and again in getBuffer, so callers never get
		// this field's array directly.
		this.buffer = ByteArrayUtil.clone(cert.getCert());
		this.validityNotBefore = cert.getValidityNotBefore();
		this.validityNotAfter = cert.getValidityNotAfter();
		// Common, given and surname lookups are unguarded, so an exception from any of them leaves
		// the constructor.
		this.subjectCommonName = cert.getCertDecoded().getInfo().getSubject().h();
		this.subjectGivenName = cert.getCertDecoded().getInfo().getSubject().l();
		this.subjectSurName = cert.getCertDecoded().getInfo().getSubject().k();
		// Each of these three lookups has its own try, so a failure leaves only that field null
		// and the rest of the constructor still runs.
		try {
			this.organizationName = cert.getCertDecoded().getInfo().getSubject().m();
		} catch (Exception _ex) {
		}
		try {
			this.organizationIdentifier = cert.getCertDecoded().getInfo().getSubject().i();
		} catch (Exception _ex) {
		}
		try {
			this.countryName = cert.getCertDecoded().getInfo().getSubject().n();
		} catch (Exception _ex) {
		}
		// Stored as a Boolean object, so getKeyEncipherment returns whatever object the
		// KeyCertInfo supplied.
		this.keyEncipherment = cert.isKeyEncipherment();
		this.certUsage = cert.getCertUsage();
		this.certType = cert.getCertificateType();
		this.qscd = cert.isQulifiedSecureDevice();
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

	public byte[] getBuffer() {
		return ByteArrayUtil.clone(buffer);
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	@Override
	public boolean equals(Object other) {
		boolean accumulating = SignatureWrapper.isAccumulating();
		boolean areEquals = other instanceof CertificateInfoWrapper;
		// In accumulating mode any two CertificateInfoWrapper instances are equal whatever their
		// fields hold.
		if (accumulating) {
			return areEquals;
		}
		if (areEquals) {
			CertificateInfoWrapper otherResp = (CertificateInfoWrapper) other;
			// Checks run in order and the first mismatch returns false. Basic subject, basic
			// issuer, validity and buffer are never compared.
			areEquals = StringUtil.equals(this.extendedSubject, otherResp.extendedSubject, false);
			if (!areEquals) {
				return false;
			}
			areEquals = StringUtil.equals(this.extendedIssuer, otherResp.extendedIssuer, false);
			if (!areEquals) {
				return false;
			}
			areEquals = StringUtil.equals(this.serialNumber, otherResp.serialNumber, false);
			if (!areEquals) {
				return false;
			}
			// Two wrappers with null certificate types still match here, through the both-null
			// case in certTypesMatch.
			areEquals = certTypesMatch(this.certType, otherResp.getCertType());
			if (areEquals) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	private boolean certTypesMatch(SupportedCertificateType thisCertType, SupportedCertificateType otherCertType) {
		// Outside accumulating mode, both null gives true, exactly one null gives false, and two
		// non-null types fall through to equals. In accumulating mode the null checks are skipped.
		if (!SignatureWrapper.isAccumulating()) {
			if (thisCertType == null) {
				if (otherCertType == null) {
					return true;
				}
			}
			if (thisCertType == null) {
				return false;
			}
			if (otherCertType == null) {
				return false;
			}
		}
		return thisCertType.equals(otherCertType);
	}

	public String getExtendedIssuer() {
		return extendedIssuer;
	}

	public String getExtendedSubject() {
		return extendedSubject;
	}

	public void setLocked(boolean b) {
		locked = b;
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

	public SessionState getTspServiceProviderWrapper() {
		return tspServiceProviderWrapper;
	}

	public void setTspServiceProviderWrapper(SessionState tspServiceProviderWrapper) {
		this.tspServiceProviderWrapper = tspServiceProviderWrapper;
	}

	public TslInfoWrapper getTslInfoWrapper() {
		return tslInfoWrapper;
	}

	public void setTslInfoWrapper(TslInfoWrapper tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// Labels are placed between values in this order: 0 and 7 before the type, then 1 before
		// onTSL, 9 before the subject, 3 before the issuer, 4 before the serial, and 6 and 8
		// before the two dates.
		buff.append(LABELS[0]);
		buff.append(LABELS[7]);
		buff.append(getCertType());
		buff.append(LABELS[1]);
		buff.append(onTSL);
		buff.append(LABELS[9]);
		buff.append(getExtendedSubject());
		buff.append(LABELS[3]);
		buff.append(getExtendedIssuer());
		buff.append(LABELS[4]);
		buff.append(getSerialNumber());
		// Both validity dates are formatted in GMT with the deprecated Date.toGMTString.
		buff.append(LABELS[6] + getValidityNotBefore().toGMTString());
		buff.append(LABELS[8] + getValidityNotAfter().toGMTString());
		return buff.toString();
	}

	public SupportedCertificateType getCertType() {
		return certType;
	}

	public void setCertType(SupportedCertificateType certType) {
		this.certType = certType;
	}

	private String basicSubject = null;
	private String basicIssuer = null;
	private String extendedSubject;
	private String extendedIssuer;
	private String serialNumber;
	private byte[] buffer;
	private Date validityNotBefore;
	private Date validityNotAfter;
	/**
	 * Set true by the placeholder constructor and false by the KeyCertInfo constructor, and
	 * changeable afterwards through setLocked.
	 */
	private boolean locked;
	private String subjectCommonName;
	private String subjectGivenName;
	private String subjectSurName;
	private String organizationIdentifier;
	private String organizationName;
	private String countryName;
	private Boolean keyEncipherment;
	private CertificateUsage certUsage;
	private SupportedCertificateType certType;
	private boolean qscd;
	private boolean autoManaged;
	/**
	 * Filled by CertificateInfoWrapperFactory after construction; neither constructor sets it.
	 */
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions;
	private boolean onTSL;
	private SessionState tspServiceProviderWrapper;
	private TslInfoWrapper tslInfoWrapper;
}
