/*
 * Holds a serializable snapshot of certificate details taken from a KeyCertInfo: basic and
 * extended subject and issuer names, serial number, validity dates, qualified flag, key usage data
 * and the raw certificate bytes. One constructor copies these values out of the KeyCertInfo and
 * reads the subject's common name, given name and surname from the decoded certificate. The other
 * constructor builds a locked placeholder that puts one entry of the class's text table into every
 * text field. After construction only the lock flag and the invalid-extension map can change; the
 * factory sets the map. Equality looks only at the extended names, the serial number and the
 * qualified flag.
 */
package pl.com.galmelix.crypto.library.wrappers;

import org.mozilla.jss.pkix.primitive.Name;
import pl.com.galmelix.cert.CertificateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Takes only basic information from certificate {@link KeyCertInfo}.
 */
public class CertificateInfoWrapper implements Serializable {

	private static final long serialVersionUID = -775916614838551558L;

	private String basicSubject = null;

	private String basicIssuer = null;

	private String extendedSubject = null;

	private String extendedIssuer = null;

	private String serialNumber = null;

	/**
	 * Boxed so that an unknown status, such as the null left by the locked constructor, stays
	 * distinct from false; equalNullable compares it with that in mind.
	 */
	private Boolean qualified = null;

	private byte[] buffer = null;

	private Date validityNotBefore = null;

	private Date validityNotAfter = null;

	/**
	 * Set only by the boolean constructor or by setLocked; the KeyCertInfo constructor leaves it
	 * false.
	 */
	private boolean locked = false;

	private String subjectCommonName = null;
	private String subjectGivenName = null;
	private String subjectSurName = null;

	private Boolean keyEncipherment = null;

	private CertificateUsage certUsage = null;
	private SupportedCertificateType certType = null;

	/**
	 * Neither constructor fills this; it stays null until setInvalidExtensions is called.
	 */
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;

	// Encoded text table, decoded once when the class is loaded
	private static final String[] STRINGS = decode("", "", "", "", "", "", "", "");

	/**
	 * Rebuilds each table entry by XORing every character with a mask chosen by position % 5, so
	 * the five masks repeat along the string; the output keeps the argument order, so STRINGS
	 * indices match argument positions.
	 */
	private static String[] decode(String... encoded)
	{
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++)
			{
				int mask;
				switch (position % 5)
				{
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 49;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 117;
					break;
				default:
					mask = 104;
					break;
				}
				chars[position] = (char) (chars[position] ^ mask);
			}
			// Interned, so equal decoded entries share one String instance.
			decoded[index] = new String(chars).intern();
		}
		return decoded;
	}

	/**
	 * @return map of extensions with non-autenticated certificate extensions
	 */
	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return invalidExtensions;
	}

	/**
	 * Stores the given map reference as is; the factory's Certificate overloads call this on every
	 * request, so a cached wrapper holds the map from the latest call.
	 */
	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}

	/**
	 * @param locked flag if certificate is locked
	 */
	public CertificateInfoWrapper(final boolean locked)
	{
		// All five text fields get the same table entry, index 7; names, dates, buffer, qualified
		// flag and usage data stay null.
		this.locked = locked;
		basicSubject = STRINGS[7];
		basicIssuer = STRINGS[7];
		extendedSubject = STRINGS[7];
		extendedIssuer = STRINGS[7];
		serialNumber = STRINGS[7];
	}

	/**
	 * @param info {@link KeyCertInfo} from which important information are retrived.
	 * @throws InvalidBERException
	 */
	public CertificateInfoWrapper(final KeyCertInfo info) throws InvalidBERException
	{
		// Each value is read from info once here, and the wrapper keeps no reference to info
		// itself.
		basicSubject = info.getBasicSubject();
		basicIssuer = info.getBasicIssuer();
		extendedSubject = info.getExtendedSubject();
		extendedIssuer = info.getExtendedIssuer();
		serialNumber = info.getSerial();
		// The raw certificate bytes pass through ByteArrayUtil.clone here, and getBuffer does the
		// same on the way out.
		buffer = ByteArrayUtil.clone(info.getCert());
		validityNotBefore = info.getValidityNotBefore();
		validityNotAfter = info.getValidityNotAfter();
		qualified = info.getQualified();
		// Each of the three subject attributes is looked up separately on the decoded
		// certificate's subject Name, so getCertDecoded is called once per attribute.
		subjectCommonName = CertificateUtils.getNameAttribute(info.getCertDecoded().getInfo().getSubject(), Name.commonName);
		subjectGivenName = CertificateUtils.getNameAttribute(info.getCertDecoded().getInfo().getSubject(), CertificateUtils.GIVEN_NAME);
		subjectSurName = CertificateUtils.getNameAttribute(info.getCertDecoded().getInfo().getSubject(), CertificateUtils.SURNAME);
		keyEncipherment = info.isKeyEncipherment();
		certUsage = info.getCertUsage();
		certType = info.getCertificateType();
	}


	/**
	 * Get basicSubject
	 * @return basicSubject
	 */
	public String getBasicSubject() {
		return basicSubject;
	}

	/**
	 * Get basicIssuer
	 * @return basicIssuer
	 */
	public String getBasicIssuer() {
		return basicIssuer;
	}

	/**
	 * Get serialNumber
	 * @return serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Get buffer
	 * @return buffer
	 */
	public byte[] getBuffer() {
		return ByteArrayUtil.clone(buffer);
	}

	/**
	 * Get validityNotBefore
	 * @return validityNotBefore
	 */
	public Date getValidityNotBefore() {
		// Returns the stored Date instance itself, so a caller that mutates it also changes this
		// wrapper; the same holds for validityNotAfter.
		return validityNotBefore;
	}

	/**
	 * Get validityNotAfter
	 * @return validityNotAfter
	 */
	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	/**
	 * Get qualified flag
	 * @return qualified flag
	 */
	public Boolean getQualified() {
		return qualified;
	}

	@Override
	public boolean equals(Object obj) {
		// Basic names, dates, buffer, lock flag and usage fields take no part. Two wrappers match
		// when extended subject, extended issuer and serial number agree under StringUtil.equals
		// with false as the third argument, and the qualified flags agree, with null matching only
		// null.
		if(!(obj instanceof CertificateInfoWrapper))return false;
		CertificateInfoWrapper other=(CertificateInfoWrapper)obj;
		boolean ret=StringUtil.equals(extendedSubject, other.extendedSubject, false);
		ret=ret&&StringUtil.equals(extendedIssuer, other.extendedIssuer, false);
		ret=ret&&StringUtil.equals(serialNumber, other.serialNumber, false);
		ret=ret&&equalNullable(qualified, other.qualified);
		return ret;
	}


	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Null-tolerant Boolean comparison: true for two nulls, false when exactly one is null,
	 * otherwise Boolean.equals.
	 */
	private boolean equalNullable(Boolean b1,Boolean b2)
	{
		if(b1==null) return (b2==null);
		if(b2==null) return false;
		if(b1==null) return false;
		return b1.equals(b2);
	}

	/**
	 * @return extendedIssuer related to {@link KeyCertInfo#getExtendedIssuer()}
	 */
	public String getExtendedIssuer() {
		return extendedIssuer;
	}

	/**
	 * @return extendedSubject related to {@link KeyCertInfo#getExtendedSubject()}
	 */
	public String getExtendedSubject() {
		return extendedSubject;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * @return flag if corresponding certificate has its fields locked
	 */
	public boolean isLocked() {
		return locked;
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

	/**
	 * Get keyEncipherment 
	 */
	public CertificateUsage getCertUsage() {
		return certUsage;
	}

	public SupportedCertificateType getCertType() {
		return certType;
	}

	public Boolean getKeyEncipherment() {
		return keyEncipherment;
	}

	@Override
	public String toString() {
		// Alternates the fixed table entries 6, 3, 0, 2, 4, 1 and 5 with the qualified flag,
		// extended subject, extended issuer, serial number and both validity dates; the dates are
		// written in GMT form through the deprecated Date.toGMTString.
		StringBuffer sb=new StringBuffer();
		sb.append(STRINGS[6]);
		sb.append(STRINGS[3]);
		sb.append(getQualified());
		sb.append(STRINGS[0]);
		sb.append(getExtendedSubject());
		sb.append(STRINGS[2]);
		sb.append(getExtendedIssuer());
		sb.append(STRINGS[4]);
		sb.append(getSerialNumber());
		sb.append(STRINGS[1]+getValidityNotBefore().toGMTString());
		sb.append(STRINGS[5]+getValidityNotAfter().toGMTString());
		return sb.toString();
	}
}
