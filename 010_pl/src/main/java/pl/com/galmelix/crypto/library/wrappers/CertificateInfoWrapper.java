/*
 * Holds certificate details for display and comparison. It is built either from a KeyCertInfo,
 * copying subject, issuer, serial, encoded bytes, validity dates, name parts and usage data, or as
 * a placeholder filled from the static labels table. Trust-list data (onTSL, the RuntimeFlags and
 * TrustInfo objects) and invalid extensions are never set by a constructor, only through setters.
 * Equality uses the extended subject, extended issuer, serial number and certificate type.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.trust.RuntimeFlags;
import pl.com.galmelix.trust.TrustInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Certificate information holder.
 * 
 */
public class CertificateInfoWrapper {

	private String basicSubject = null;
	private String basicIssuer = null;
	private String extendedSubject = null;
	private String extendedIssuer = null;
	private String serialNumber = null;
	/**
	 * Goes through ByteArrayUtil.clone both when it is stored by the KeyCertInfo constructor and
	 * when getBuffer returns it.
	 */
	private byte[] buffer = null;
	private Date validityNotBefore = null;
	private Date validityNotAfter = null;
	/**
	 * Set only by the placeholder constructor or setLocked; the KeyCertInfo constructor leaves it
	 * false.
	 */
	private boolean locked = false;
	private String subjectCommonName = null;
	private String subjectGivenName = null;
	private String subjectSurName = null;
	private String organizationIdentifier = null;
	private String organizationName = null;
	private String countryName = null;
	/**
	 * Boxed, so it stays null for a placeholder wrapper and is set only by the KeyCertInfo
	 * constructor.
	 */
	private Boolean keyEncipherment = null;
	private CertificateUsage certUsage = null;
	private SupportedCertificateType certType = null;
	private boolean autoManaged = false;

	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return invalidExtensions;
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}

	/**
	 * No constructor fills this, so it stays null until setInvalidExtensions is called.
	 */
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;

	private boolean onTSL = false;
	private RuntimeFlags tspServiceProviderWrapper;
	private TrustInfo tslInfoWrapper;

	/**
	 * Filled once by the static block below; the placeholder constructor and toString use its ten
	 * entries by index.
	 */
	private static final String[] labels;

	static {
		// The first and second packed blocks write their strings here in order, one slot per
		// chunk, up to ten slots in all.
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first chunk; the length of each later chunk is read from the character
		// that directly follows the previous chunk.
		char chunkLength = '\b';
		int position = -1;
		int key = 61;
		boolean secondPart = false;
		while (true) {
			// The increment at the top of each pass steps over the length character, so the
			// substring starts right after it.
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters, so index 8 uses mask 25, the same as
				// index 1; each character is XORed with key ^ mask.
				switch (index % 7) {
				case 0:
					mask = 102;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 103;
					break;
				default:
					mask = 98;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// Moves past the chunk; if input remains, the character there gives the next chunk
			// length and the loop goes on.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// Stops only after the second block is used up, so the first block always switches
			// over once.
			if (secondPart) {
				break;
			}
			// continue with the second packed block
			packed = "";
			packedLength = packed.length();
			chunkLength = '\t';
			position = -1;
			key = 99;
			secondPart = true;
		}
		labels = decoded;
	}

	/**
	 * Creates a placeholder wrapper.
	 * 
	 * @param locked true, if store is locked
	 */
	public CertificateInfoWrapper(boolean locked) {
		super();
		this.locked = locked;
		// Subject takes labels[3] and the issuer and serial fields take labels[1]; the buffer,
		// dates, names and type all stay null.
		this.basicSubject = labels[3];
		this.basicIssuer = labels[1];
		this.extendedSubject = labels[1];
		this.extendedIssuer = labels[1];
		this.serialNumber = labels[1];
	}

	/**
	 * Creates a wrapper from the given certificate information.
	 * 
	 * @param certificateWrapper certificate information
	 */
	public CertificateInfoWrapper(KeyCertInfo certificateWrapper)
			throws InvalidBERException {
		super();
		this.basicSubject = certificateWrapper.getBasicSubject();
		this.basicIssuer = certificateWrapper.getBasicIssuer();
		this.extendedSubject = certificateWrapper.getExtendedSubject();
		this.extendedIssuer = certificateWrapper.getExtendedIssuer();
		this.serialNumber = certificateWrapper.getSerial();
		this.buffer = ByteArrayUtil.clone(certificateWrapper.getCert());
		this.validityNotBefore = certificateWrapper.getValidityNotBefore();
		this.validityNotAfter = certificateWrapper.getValidityNotAfter();
		// These three reads are not guarded, so a failure here ends the constructor, unlike the
		// reads below.
		this.subjectCommonName = certificateWrapper.getCertDecoded().getInfo().getSubject().h();
		this.subjectGivenName = certificateWrapper.getCertDecoded().getInfo().getSubject().l();
		this.subjectSurName = certificateWrapper.getCertDecoded().getInfo().getSubject().k();
		// Organization name, organization identifier and country each sit in their own try, so a
		// failure leaves only that field null and the rest are still filled.
		try {
			this.organizationName = certificateWrapper.getCertDecoded().getInfo().getSubject().m();
		} catch (Exception ignored) {
		}
		try {
			this.organizationIdentifier = certificateWrapper.getCertDecoded().getInfo().getSubject().i();
		} catch (Exception ignored) {
		}
		try {
			this.countryName = certificateWrapper.getCertDecoded().getInfo().getSubject().n();
		} catch (Exception ignored) {
		}
		this.keyEncipherment = certificateWrapper.isKeyEncipherment();
		this.certUsage = certificateWrapper.getCertUsage();
		this.certType = certificateWrapper.getCertificateType();
	}

	/**
	 * Get basic subject string.
	 * 
	 * @return basic subject string
	 */
	public String getBasicSubject() {
		return basicSubject;
	}

	/**
	 * Get basic issuer string.
	 * 
	 * @return basic issuer string
	 */
	public String getBasicIssuer() {
		return basicIssuer;
	}

	/**
	 * Serial number string.
	 * 
	 * @return serial number string
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	public byte[] getBuffer() {
		// Hands out the stored bytes through ByteArrayUtil.clone, not the field itself.
		return ByteArrayUtil.clone(buffer);
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the three identity strings through StringUtil.equals with false as the third
		// argument, then the type. Basic subject, buffer, dates and lock state play no part.
		if (o instanceof CertificateInfoWrapper) {
			CertificateInfoWrapper certificate = (CertificateInfoWrapper)o;
			return StringUtil.equals(this.extendedSubject,
					certificate.extendedSubject, false)
					&& StringUtil.equals(this.extendedIssuer,
							certificate.extendedIssuer, false)
					&& StringUtil.equals(this.serialNumber,
							certificate.serialNumber, false)
					&& certTypesMatch(this.certType, certificate.getCertType());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Returns Object's hash and does not use the fields that equals compares.
		return super.hashCode();
	}

	private boolean certTypesMatch(SupportedCertificateType type1,
			SupportedCertificateType type2) {
		// Two null types match; one null and one set do not; otherwise the enum's equals decides.
		if (type1 == null) {
			if (type2 == null) {
				return true;
			}
			return false;
		}
		if (type2 == null) {
			return false;
		}
		return type1.equals(type2);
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

	/**
	 * @return the subjectCommonName
	 */
	public String getSubjectCommonName() {
		return subjectCommonName;
	}

	/**
	 * @return the subjectGivenName
	 */
	public String getSubjectGivenName() {
		return subjectGivenName;
	}

	/**
	 * @return the subjectSurName
	 */
	public String getSubjectSurName() {
		return subjectSurName;
	}

	/**
	 * @return the organizationIdentifier
	 */
	public String getOrganizationIdentifier() {
		return organizationIdentifier;
	}

	/**
	 * @param organizationIdentifier the organizationIdentifier to set
	 */
	public void setOrganizationIdentifier(String organizationIdentifier) {
		this.organizationIdentifier = organizationIdentifier;
	}

	/**
	 * @return the organizationName
	 */
	public String getOrganizationName() {
		return organizationName;
	}

	/**
	 * @param organizationName the organizationName to set
	 */
	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	/**
	 * @return the countryName
	 */
	public String getCountryName() {
		return countryName;
	}

	/**
	 * @param countryName the countryName to set
	 */
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	/**
	 * @return the keyEncipherment
	 */
	public Boolean getKeyEncipherment() {
		return keyEncipherment;
	}

	/**
	 * @return the certUsage
	 */
	public CertificateUsage getCertUsage() {
		return certUsage;
	}

	/**
	 * @param certUsage the certUsage to set
	 */
	public void setCertUsage(CertificateUsage certUsage) {
		this.certUsage = certUsage;
	}

	/**
	 * @return the onTSL
	 */
	public boolean isOnTSL() {
		return onTSL;
	}

	/**
	 * @param onTSL the onTSL to set
	 */
	public void setOnTSL(boolean onTSL) {
		this.onTSL = onTSL;
	}

	/**
	 * @return the tspServiceProviderWrapper
	 */
	public RuntimeFlags getTspServiceProviderWrapper() {
		return tspServiceProviderWrapper;
	}

	/**
	 * @param tspServiceProviderWrapper the tspServiceProviderWrapper to set
	 */
	public void setTspServiceProviderWrapper(
			RuntimeFlags tspServiceProviderWrapper) {
		this.tspServiceProviderWrapper = tspServiceProviderWrapper;
	}

	/**
	 * @return the tslInfoWrapper
	 */
	public TrustInfo getTslInfoWrapper() {
		return tslInfoWrapper;
	}

	/**
	 * @param tslInfoWrapper the tslInfoWrapper to set
	 */
	public void setTslInfoWrapper(TrustInfo tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}

	@Override
	public String toString() {
		// Builds alternating labels and values: certificate type, TSL flag, extended subject,
		// extended issuer, serial, then both validity dates, which must be set, as GMT strings.
		StringBuffer buffer = new StringBuffer();
		buffer.append(labels[9]);
		buffer.append(labels[6]);
		buffer.append(getCertType());
		buffer.append(labels[0]);
		buffer.append(this.onTSL);
		buffer.append(labels[7]);
		buffer.append(getExtendedSubject());
		buffer.append(labels[4]);
		buffer.append(getExtendedIssuer());
		buffer.append(labels[5]);
		buffer.append(getSerialNumber());
		buffer.append(labels[2] + getValidityNotBefore().toGMTString());
		buffer.append(labels[8] + getValidityNotAfter().toGMTString());
		return buffer.toString();
	}

	public SupportedCertificateType getCertType() {
		return certType;
	}

	public void setCertType(SupportedCertificateType certType) {
		this.certType = certType;
	}

}
