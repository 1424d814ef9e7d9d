/*
 * Serializable snapshot of one certificate's display data, taken from a KeyCertInfo at
 * construction: subject and issuer in basic and extended forms, serial, validity dates, qualified
 * flag, subject name parts, key-encipherment flag and the encoded bytes. A second constructor
 * builds a placeholder that carries only the locked flag. Equality is decided by extended subject,
 * extended issuer, serial number and qualified flag. The invalid-extension map is attached
 * afterwards by the caller.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.CertificateCodec;
import pl.com.galmelix.util.NullSafeComparator;

public class CertificateInfoWrapper implements Serializable {

	
	private static final long serialVersionUID = -775916614838551558L;
	/**
	 * String fields start empty and the other fields start null. A wrapper built with the
	 * locked-only constructor keeps these defaults.
	 */
	private String basicSubject = ""; 
	private String basicIssuer = ""; 
	private String extendedSubject = ""; 
	private String extendedIssuer = "";
	private String serialNumber = ""; 
	private Boolean qualified = null;
	private byte[] certificateBytes = null; 
	private Date validityNotBefore = null; 
	private Date validityNotAfter = null; 
	private boolean locked = false;
	
	private String subjectCommonName = null; 
	private String subjectGivenName = null; 
	private String subjectSurName = null; 
	
	private Boolean keyEncipherment = null; 


	/**
	 * Neither constructor fills this field, so it stays null until setInvalidExtensions is called.
	 */
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;

	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return invalidExtensions;
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}
	
	public CertificateInfoWrapper(boolean locked) {
		this.locked = locked;
	}

	public CertificateInfoWrapper(KeyCertInfo keyCertInfo) throws InvalidBERException {
		basicSubject = keyCertInfo.getBasicSubject();
		basicIssuer = keyCertInfo.getBasicIssuer();
		extendedSubject = keyCertInfo.getExtendedSubject();
		extendedIssuer = keyCertInfo.getExtendedIssuer();
		serialNumber = keyCertInfo.getSerial();
		// The bytes pass through CertificateCodec.copy both here and in getBuffer rather than
		// being stored or returned as given.
		certificateBytes = CertificateCodec.copy(keyCertInfo.getCert());
		validityNotBefore = keyCertInfo.getValidityNotBefore();
		validityNotAfter = keyCertInfo.getValidityNotAfter();
		// qualified is a Boolean and may be null, which equalsNullable treats as a value of its
		// own.
		qualified = keyCertInfo.getQualified();
		subjectCommonName = keyCertInfo.getCertDecoded().d().g()
				.g();
		subjectGivenName = keyCertInfo.getCertDecoded().d().g()
				.i();
		subjectSurName = keyCertInfo.getCertDecoded().d().g()
				.h();
		keyEncipherment = keyCertInfo.isKeyEncipherment();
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
		return CertificateCodec.copy(certificateBytes);
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	public Boolean getQualified() {
		return qualified;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CertificateInfoWrapper) {

			CertificateInfoWrapper other = (CertificateInfoWrapper) obj;
			// Fields not compared here can differ between wrappers that still count as equal:
			// basic subject and issuer, bytes, dates, name parts, locked and invalidExtensions.
			boolean equal = NullSafeComparator.areEqual(extendedSubject,
					other.extendedSubject, false);
			if (!equal)
				return false;
			equal = NullSafeComparator.areEqual(extendedIssuer,
					other.extendedIssuer, false);
			if (!equal)
				return false;

			equal = NullSafeComparator.areEqual(serialNumber,
					other.serialNumber, false);
			if (!equal)
				return false;
			return equalsNullable(qualified, other.qualified);
		}
		return false;

	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Null-aware comparison: both null gives true, exactly one null gives false (TRUE against null
	 * is false), and otherwise Boolean.equals decides.
	 */
	private boolean equalsNullable(Boolean b1, Boolean b2) {
		if (!(b1 == null && b2 == null)) {
			if (b1 == null)
				return false;
			if (b2 == null)
				return false;
			return b1.equals(b2);
		}
		return true;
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

	public String getSubjectCommonName() {
		return subjectCommonName;
	}

	public String getSubjectGivenName() {
		return subjectGivenName;
	}

	public String getSubjectSurName() {
		return subjectSurName;
	}

	public Boolean getKeyEncipherment() {
		return keyEncipherment;
	}

}
