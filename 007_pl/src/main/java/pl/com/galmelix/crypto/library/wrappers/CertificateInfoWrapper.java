/*
 * Holds a display and comparison view of one certificate, filled either from a KeyCertInfo or, for
 * a locked entry, from fixed text-table entries with the rest left empty. The KeyCertInfo
 * constructor copies names, serial, raw bytes, validity dates, usage and type once. After that,
 * TSL status, provider, invalid extensions and several subject fields can be overwritten through
 * setters. Equality looks only at extended subject, extended issuer, serial number and certificate
 * type. A static initializer builds the shared text table that the locked constructor and toString
 * read, so the table is ready before any instance exists.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.tsl.TslInfoWrapper;
import pl.com.galmelix.tsl.TspServiceProviderWrapper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

public class CertificateInfoWrapper {

	private String basicSubject = null;
	private String basicIssuer = null;
	private String extendedSubject = null;
	private String extendedIssuer = null;
	private String serialNumber = null;
	/**
	 * Raw certificate bytes; this stays null for a locked wrapper because only the KeyCertInfo
	 * constructor sets it.
	 */
	private byte[] buffer = null;
	private Date validityNotBefore = null;
	private Date validityNotAfter = null;
	/**
	 * Only the boolean constructor or setLocked can set this; the KeyCertInfo constructor always
	 * clears it.
	 */
	private boolean locked = false;
	private String subjectCommonName = null;
	private String subjectGivenName = null;
	private String subjectSurName = null;
	private String organizationIdentifier = null;
	private String organizationName = null;
	private String countryName = null;
	/**
	 * Boxed Boolean: it stays null for a locked wrapper, while the KeyCertInfo constructor stores
	 * whatever info.isKeyEncipherment() returns.
	 */
	private Boolean keyEncipherment = null;
	private CertificateUsage certUsage = null;
	private SupportedCertificateType certType = null;
	private boolean autoManaged = false;
	/**
	 * Neither constructor fills this; CertificateInfoWrapperFactory sets it after construction,
	 * and it is null until then.
	 */
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;
	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return (invalidExtensions);
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}

	/**
	 * The constructors never set the TSL fields; they keep their defaults until a caller uses the
	 * setters.
	 */
	private boolean onTSL = false;
	private TspServiceProviderWrapper tspServiceProviderWrapper;
	private TslInfoWrapper tslInfoWrapper;


	/**
	 * Locked placeholder: the basic subject comes from one text-table entry, while the basic
	 * issuer, extended subject, extended issuer and serial share another. Dates, buffer and type
	 * stay null, so any two locked wrappers hold the same compared field values.
	 */
	public CertificateInfoWrapper(boolean locked) {
		this.locked = locked;
		this.basicSubject = texts[7];
		this.basicIssuer = texts[2];
		this.extendedSubject = texts[2];
		this.extendedIssuer = texts[2];
		this.serialNumber = texts[2];
	}

	/**
	 * Every field is first set back to its declared default, so each field not read from info has
	 * a known value; then the values flow from info and its decoded certificate.
	 */
	public CertificateInfoWrapper(KeyCertInfo info) throws InvalidBERException {
		this.validityNotBefore = null;
		this.validityNotAfter = null;
		this.locked = false;
		this.subjectCommonName = null;
		this.subjectGivenName = null;
		this.subjectSurName = null;
		this.organizationIdentifier = null;
		this.organizationName = null;
		this.countryName = null;
		this.keyEncipherment = null;
		this.certUsage = null;
		this.certType = null;
		this.autoManaged = false;
		this.invalidExtensions = null;
		this.onTSL = false;

		this.basicSubject = info.getBasicSubject();
		this.basicIssuer = info.getBasicIssuer();
		this.extendedSubject = info.getExtendedSubject();
		this.extendedIssuer = info.getExtendedIssuer();
		this.serialNumber = info.getSerial();
		// The raw bytes pass through ByteArrayUtil.clone here and again in getBuffer, so the
		// stored field is only ever reached through that helper.
		this.buffer = ByteArrayUtil.clone(info.getCert());
		this.validityNotBefore = info.getValidityNotBefore();
		this.validityNotAfter = info.getValidityNotAfter();
		// These three subject reads are not guarded, so an exception from any of them ends
		// construction. Each of the three reads below is wrapped, so a failure there only leaves
		// that one field null.
		this.subjectCommonName = info.getCertDecoded().getInfo().getSubject().h();
		this.subjectGivenName = info.getCertDecoded().getInfo().getSubject().l();
		this.subjectSurName = info.getCertDecoded().getInfo().getSubject().k();
		try {
			this.organizationName = info.getCertDecoded().getInfo().getSubject().m();
		} catch (Exception E) {
			this.organizationName = null;
		}

		try {
			this.organizationIdentifier = info.getCertDecoded().getInfo().getSubject().i();
		} catch (Exception E) {
			this.organizationIdentifier = null;
		}

		try {
			this.countryName = info.getCertDecoded().getInfo().getSubject().n();
		} catch (Exception E) {
			this.countryName = null;
		}

		// Usage and type are taken from info as they are; certType later takes part in equality
		// together with names and serial.
		this.keyEncipherment = info.isKeyEncipherment();
		this.certUsage = info.getCertUsage();
		this.certType = info.getCertificateType();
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

	/**
	 * Each step is skipped once flag is false. Subject, issuer and serial go through
	 * StringUtil.equals with false as the third argument, and the types go through certTypesMatch.
	 * A null or non-wrapper argument fails instanceof and returns false.
	 */
	public boolean equals(Object o) {
		if (o instanceof CertificateInfoWrapper) {
			CertificateInfoWrapper wrapper = (CertificateInfoWrapper) o;
			boolean flag
					= StringUtil.equals(extendedSubject,
							wrapper.extendedSubject, false);
			flag
					= (flag && StringUtil.equals(extendedIssuer,
					wrapper.extendedIssuer, false));

			flag = (flag && StringUtil.equals(serialNumber,
					wrapper.serialNumber, false));

			flag = (flag && certTypesMatch(certType, wrapper.getCertType()));

			return (flag);
		} else {
			return (false);
		}
	}

	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Null-aware comparison: both null gives true, exactly one null gives false, and otherwise
	 * SupportedCertificateType.equals decides.
	 */
	private boolean certTypesMatch(SupportedCertificateType ct1,
			SupportedCertificateType ct2) {
		boolean flag = false;
		if (ct1 == null) {
			if (ct2 == null) {
				flag = true;
			} else {
				flag = (false);
			}
		} else if (ct2 == null) {
			flag = (false);
		} else if (ct1.equals(ct2)) {
			flag = true;
		}
		return (flag);
	}

	public String getExtendedIssuer() {
		return (extendedIssuer);
	}

	public String getExtendedSubject() {
		return (extendedSubject);
	}

	/**
	 * Only this setter and the boolean constructor can turn the flag on.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return (locked);
	}

	public boolean isAutoManaged() {
		return (autoManaged);
	}

	public void setAutoManaged(boolean autoManaged) {
		this.autoManaged = autoManaged;
	}

	public String getSubjectCommonName() {
		return (subjectCommonName);
	}

	public String getSubjectGivenName() {
		return (subjectGivenName);
	}

	public String getSubjectSurName() {
		return subjectSurName;
	}

	public String getOrganizationIdentifier() {
		return (organizationIdentifier);
	}

	public void setOrganizationIdentifier(String organizationIdentifier) {
		this.organizationIdentifier = organizationIdentifier;
	}

	public String getOrganizationName() {
		return (organizationName);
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

	public TspServiceProviderWrapper getTspServiceProviderWrapper() {
		return (tspServiceProviderWrapper);
	}

	public void setTspServiceProviderWrapper(TspServiceProviderWrapper tspServiceProviderWrapper) {
		this.tspServiceProviderWrapper = tspServiceProviderWrapper;
	}

	public TslInfoWrapper getTslInfoWrapper() {
		return (tslInfoWrapper);
	}

	public void setTslInfoWrapper(TslInfoWrapper tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}

	/**
	 * Interleaves text-table labels with the type, TSL flag, extended subject, extended issuer,
	 * serial and both validity dates. The dates are formatted through the deprecated
	 * Date.toGMTString, and a null type, subject or serial is appended as the text null.
	 */
	public String toString() {
		StringBuffer tsb = new StringBuffer();

		tsb.append(texts[8]);
		tsb.append(texts[4]);
		tsb.append(getCertType());
		tsb.append(texts[0]);
		tsb.append(onTSL);
		tsb.append(texts[3]);
		tsb.append(getExtendedSubject());
		tsb.append(texts[6]);
		tsb.append(getExtendedIssuer());
		tsb.append(texts[1]);
		tsb.append(getSerialNumber());
		tsb.append(texts[5]
				+ getValidityNotBefore().toGMTString());
		tsb.append(texts[9] + getValidityNotAfter()
				.toGMTString());

		return (tsb.toString());
	}


	public SupportedCertificateType getCertType() {
		return (certType);
	}

	public void setCertType(SupportedCertificateType certType) {
		this.certType = certType;
	}


	private static final String[] texts;
	// decodes the packed text table: two blocks, each split into length-prefixed parts
	static {
		// Ten slots, filled in order by count across both blocks.
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int key = 92;
		int partLength = 8;
		int offset = -1;
		boolean lastBlock = false;
		// offset starts at -1 and is bumped here, so the first part begins at index 0 and each
		// later part begins one past its length character.
		do {
			offset++;

			char[] chars = packed.substring(offset, offset
					+ partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles every seven characters, and each character is XORed with key ^
				// mask; for example, index 9 gives 9 % 7 = 2, so it uses key ^ 'l'.
				switch (index % 7) {
				case 0:
					mask = 'Y';
					break;

				case 1:
					mask = 'K';
					break;

				case 2:
					mask = 'l';
					break;

				case 3:
					mask = '`';
					break;

				case 4:
					mask = 'l';
					break;

				case 5:
					mask = 'f';
					break;

				default:
					mask = 'b';
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			// intern() makes each entry the canonical pooled string.
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			// The character just past the current part gives the next part's length. At the end of
			// the first block, the loop restarts on a second block with its own key and first
			// length, and the end of the second block stops the loop.
			if (offset < packed.length()) {
				partLength = packed.charAt(offset);
			} else if (lastBlock) {
				break;
			} else {
				lastBlock = true;
				packed = "";
				key = 102;
				partLength = 12;
				offset = -1;
			}
		} while (true);
		texts = decoded;
	}

}
