/*
 * Holds one certificate in raw and decoded form, the smartcard identifiers (slot, session, key
 * handle, module serial) and values taken from the decoded certificate. The Certificate
 * constructor and setCert decode the certificate, then fill issuer, subject, serial, validity
 * dates and the key-encipherment flag. The byte[] constructor also asks a QualifyingCertChecker
 * whether the certificate is qualified. unLock passes a password to the locked provider's
 * loadCertInfo, then re-checks qualification with the checker given to SetIQualifyingCertificate.
 * toXMLString and decodePem take their fixed text from stringTable, which the static initializer
 * builds when the class loads.
 */
package pl.com.galmelix.crypto.provider;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoOperations;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertChecker;

/**
 * The {@code KeyCertInfo} class exposes informations of certificate, private
 * key and decoded representation of certificate. Class can be created using
 * constructor, parametrized constructor or alternative parametrized constructor
 * using decoded certificate.
 * 
 */
public class KeyCertInfo {

	/**
	 * raw data certificate
	 */
	private byte[] cert;

	/**
	 * in-personal-smartcard unique certificate identifier
	 */
	private byte[] certID;

	/**
	 * in-smartcard token identifier
	 */
	private long slotID;

	/**
	 * human readable card name
	 */
	private String slotName;

	/**
	 * key session number in-smartcard
	 */
	private long session;

	/**
	 * key number in-smartcard
	 */
	private long signatureKey;

	/**
	 * smartcard serial number
	 */
	private String moduleSerialNumber;

	private String reserved;

	/**
	 * private crypto provider, non-locked smartcard provider or other
	 */
	private CryptoProvider privateProvider;

	/**
	 * When non-null, unLock must get a true result from its loadCertInfo before the key counts as
	 * unlocked; hasLockedPrivateprovider reports whether it is set.
	 */
	private CryptoOperations lockedPrivateProvider;

	/**
	 * @see QualifyingCertChecker
	 */
	private QualifyingCertChecker qualifyingCertificateChecker;

	/**
	 * decoded raw data
	 */
	private Certificate certDecoded;

	/**
	 * RFC 1485 string form of the issuer name. It starts as "" rather than null, so the getter
	 * returns "" until a certificate is set.
	 */
	private String basicIssuer;

	private String basicSubject;

	private String serial;

	private Date validityNotBefore;

	private Date validityNotAfter;

	/**
	 * Receives the same RFC 1485 issuer string as basicIssuer, but starts as null instead of "".
	 */
	private String extendedIssuer;

	private String extendedSubject;

	// is key qualified
	private Boolean qualified;

	// is private key locked?
	private boolean locked;
	
	/**
	 * Derived by checkCertKeyEncipherment whenever a certificate is set. setKeyEncipherment can
	 * still override it afterwards.
	 */
	private boolean keyEncipherment;

	/**
	 * Marks session and signatureKey as unset with -1 and slotID with 0. certDecoded and
	 * privateProvider are never assigned here, so both stay null.
	 */
	public KeyCertInfo() {
		cert = null;
		certID = null;
		slotID = 0;
		slotName = null;
		session = -1;
		signatureKey = -1;
		moduleSerialNumber = null;
		reserved = null;
		lockedPrivateProvider = null;
		qualifyingCertificateChecker = null;
		basicIssuer = "";
		basicSubject = "";
		serial = "";
		validityNotBefore = null;
		validityNotAfter = null;
		extendedIssuer = null;
		extendedSubject = null;
		qualified = null;
		locked = false;
		keyEncipherment = false;
	}
	
	/**
	 * Keeps a reference to the given decoded certificate and reads every derived field from it.
	 * Propagates InvalidBERException from checkCertKeyEncipherment if an extension value is not a
	 * valid BIT STRING.
	 */
	public KeyCertInfo(Certificate certificate)
			throws InvalidBERException {
		cert = null;
		certID = null;
		slotID = 0;
		slotName = null;
		session = -1;
		signatureKey = -1;
		moduleSerialNumber = null;
		reserved = null;
		lockedPrivateProvider = null;
		qualifyingCertificateChecker = null;
		basicIssuer = "";
		basicSubject = "";
		serial = "";
		validityNotBefore = null;
		validityNotAfter = null;
		extendedIssuer = null;
		extendedSubject = null;
		qualified = null;
		locked = false;
		keyEncipherment = false;

		this.certDecoded = certificate;
		this.basicIssuer = this.certDecoded.getInfo().getIssuer().getRFC1485();
		this.basicSubject = this.certDecoded.getInfo().getSubject().getRFC1485();
		this.extendedIssuer = this.certDecoded.getInfo().getIssuer().getRFC1485();
		this.extendedSubject = this.certDecoded.getInfo().getSubject().getRFC1485();
		this.serial = this.certDecoded.getInfo().getSerialNumber().toString();
		this.validityNotAfter = this.certDecoded.getInfo().getNotAfter();
		this.validityNotBefore = this.certDecoded.getInfo().getNotBefore();
		// cert receives the certificate re-encoded by ASN1Util, so getCert returns encoded bytes
		// even though only a decoded object was passed in.
		this.cert = ASN1Util.encode((ASN1Value) certificate);
		setKeyEncipherment(checkCertKeyEncipherment(certificate));
	}

	public void setCertDecoded(Certificate certDecoded) {
		this.certDecoded = certDecoded;
	}

	public Certificate getCertDecoded() {
		return certDecoded;
	}

	public long getSlotID() {
		return slotID;
	}

	public void setSlotID(long slotID) {
		this.slotID = slotID;
	}

	public byte[] getCertID() {
		return certID;
	}

	public void setCertID(byte[] certID) {
		this.certID = certID;
	}

	public Boolean getQualified() {
		return qualified;
	}

	public void setQualified(Boolean qualified) {
		this.qualified = qualified;

	}

	/**
	 * Returns false when qualified is null, and so does isNonQualified, so an unknown state counts
	 * as neither. For example, null gives false/false, TRUE gives true/false, and FALSE gives
	 * false/true.
	 */
	public boolean isQualified() {
		if (getQualified() == null) {
			return false;
		} else {
			return getQualified().booleanValue();
		}

	}

	public boolean isNonQualified() {
		if (getQualified() == null) {
			return false;
		} else {
			return !getQualified().booleanValue();
		}
	}

	public byte[] getCert() {
		return cert;
	}

	/**
	 * Accepts PEM or DER, because decodePem returns bytes without its marker unchanged. Decoding
	 * runs before any field is assigned, so malformed input throws and leaves the object as it
	 * was. cert keeps the bytes exactly as passed, PEM text included.
	 */
	public void setCert(byte[] cert) throws InvalidBERException {

		Certificate certDecoded =
				(Certificate) ASN1Util.decode(
						Certificate.getTemplate(), decodePem(cert));
		setCertDecoded(certDecoded);
		this.cert = cert;
		this.basicIssuer = certDecoded.getInfo().getIssuer().getRFC1485();
		this.basicSubject = certDecoded.getInfo().getSubject().getRFC1485();
		this.extendedIssuer = certDecoded.getInfo().getIssuer().getRFC1485();
		this.extendedSubject = certDecoded.getInfo().getSubject().getRFC1485();
		this.serial = certDecoded.getInfo().getSerialNumber().toString();
		this.validityNotAfter = certDecoded.getInfo().getNotAfter();
		this.validityNotBefore = certDecoded.getInfo().getNotBefore();
		setKeyEncipherment(checkCertKeyEncipherment(certDecoded));
	}

	public long getSignatureKey() {
		return signatureKey;
	}

	public void setSignatureKey(long signatureKey) {
		this.signatureKey = signatureKey;

	}

	public long getSession() {
		return session;
	}

	public void setSession(long session) {
		this.session = session;

	}

	public CryptoProvider getPrivateProvider() {
		return privateProvider;
	}

	public void setPrivateProvider(CryptoProvider privateProvider) {
		this.privateProvider = privateProvider;
	}

	public void setLockedPrivateProvider(CryptoOperations lockedPrivateProvider) {
		this.lockedPrivateProvider = lockedPrivateProvider;

	}

	public boolean hasLockedPrivateprovider() {
		if (lockedPrivateProvider != null) {
			return true;
		} else {
			return false;
		}
	}

	public String getSlotName() {
		return slotName;
	}

	public void setSlotName(String name) {
		this.slotName = name;

	}

	public String getBasicIssuer() {
		return basicIssuer;
	}

	public void setBasicIssuer(String basicIssuer) {
		this.basicIssuer = basicIssuer;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getBasicSubject() {
		return basicSubject;
	}

	public void setBasicSubject(String basicSubject) {
		this.basicSubject = basicSubject;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	public void setValidityNotAfter(Date validityNotAfter) {
		this.validityNotAfter = validityNotAfter;
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public void setValidityNotBefore(Date validityNotBefore) {
		this.validityNotBefore = validityNotBefore;
	}

	public String getExtendedIssuer() {
		return extendedIssuer;
	}

	public void setExtendedIssuer(String extendedIssuer) {
		this.extendedIssuer = extendedIssuer;

	}

	public String getExtendedSubject() {
		return extendedSubject;
	}

	public void setExtendedSubject(String extendedSubject) {
		this.extendedSubject = extendedSubject;

	}

	/**
	 * Decodes PEM or DER according to isPEM and delegates to the Certificate constructor. If the
	 * checker throws, including a NullPointerException from a null checker, qualified keeps the
	 * null set by that constructor.
	 */
	public KeyCertInfo(byte[] cert, boolean isPEM, QualifyingCertChecker checker)
			throws Exception {
		this((Certificate) ASN1Util.decode(
				Certificate.getTemplate(), isPEM ? decodePem(cert) : cert));
		try {
			this.setQualified(new Boolean(checker
					.isQualifyingCertificicate(this)));
		} catch (Exception e) {
		}
	}

	/**
	 * Converts the bytes to text with the platform default charset. When the first table marker is
	 * absent, it returns the input unchanged and treats it as DER. Otherwise it removes the first
	 * match of two table patterns and every match of a third, trims, and Base64-decodes the rest.
	 * replaceFirst and replaceAll treat these table entries as regular expressions.
	 */
	private static byte[] decodePem(byte[] pemContent) {
		String pem = new String(pemContent);
		if (pem.indexOf(stringTable[22]) < 0)
			return pemContent;
		pem = pem.replaceFirst(stringTable[24], "").replaceFirst(stringTable[23], "");
		pem = pem.replaceAll(stringTable[21], "").trim();
		return Base64Helper.decode(pem);
	}

	/**
	 * Looks up the extension whose OID is stringTable[0] and returns false when the certificate
	 * lacks it.
	 */
	public static boolean checkCertKeyEncipherment(
			Certificate certificate) throws InvalidBERException {
		Extension oid =
				certificate.getInfo()
						.getExtension(new OBJECT_IDENTIFIER(stringTable[0]));
		ASN1Value octets = oid;
		if (octets == null)
			return false;

		// The extension value octets are decoded as a BIT STRING, and bit index 2 decides the
		// result.
		octets = ASN1Util.decode(BIT_STRING.getTemplate(),
				oid.getExtnValue().toByteArray());
		boolean[] usage = ((BIT_STRING) octets).toBooleanArray();

		// The length guard treats an array too short to hold index 2 as that bit being unset. For
		// example, bits {true,false,true} give true, while {true,true} give false.
		if ((usage.length > 2 && usage[2]))
			return true;

		return false;
	}

	public String getModuleSerialNumber() {
		return moduleSerialNumber;
	}

	public void setModuleSerialNumber(String moduleSerialNumber) {
		this.moduleSerialNumber = moduleSerialNumber;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Three outcomes are possible. With no locked provider, the key is treated as unlocked and
	 * true is returned. If loadCertInfo accepts the password, qualified is recomputed with the
	 * checker and becomes null if that throws or no checker was set. Otherwise locked becomes true
	 * and false is returned.
	 */
	public boolean unLock(char[] password) {
		if (lockedPrivateProvider != null) {
			if (lockedPrivateProvider.loadCertInfo(password, this)) {
				try {
					this.setQualified(new Boolean(
							qualifyingCertificateChecker
									.isQualifyingCertificicate(this)));
				} catch (Exception e) {
					this.setQualified(null);
				}
				locked = false;
				return true;
			} else {
				locked = true;
				return false;
			}
		} else {
			locked = false;
			return true;
		}
	}

	public void SetIQualifyingCertificate(QualifyingCertChecker checker) {
		qualifyingCertificateChecker = checker;
	}

	/**
	 * Alternates fixed table fragments with values. Subject and issuer are escaped. Serial, the
	 * Date.toString form of the validity dates and qualified (possibly "null") are appended as
	 * they are.
	 */
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append(stringTable[15]);
		sb.append(stringTable[10]);
		sb.append(escapeXml(extendedSubject));
		sb.append(stringTable[5]);
		sb.append(stringTable[7]);
		sb.append(escapeXml(extendedIssuer));
		sb.append(stringTable[3]);
		sb.append(stringTable[17]);
		sb.append(serial);
		sb.append(stringTable[4]);
		sb.append(stringTable[2]);
		sb.append(validityNotBefore);
		sb.append(stringTable[1]);
		sb.append(stringTable[9]);
		sb.append(validityNotAfter);
		sb.append(stringTable[20]);
		sb.append(stringTable[14]);
		try {
			PublicProvider provider = new PublicProvider();
			// Appends the SHA-1 digest of the raw cert bytes as hex. A ProviderException makes it
			// append a fixed table fragment instead.
			byte[] digest =
					provider.hashMessage(cert, SupportedDigestAlgorithm.SHA1);
			sb.append(pl.com.galmelix.crypto.common.utils.FileUtils.bytesToHex(digest));
		} catch (ProviderException e) {
			sb.append(stringTable[8]);
		}
		sb.append(stringTable[19]);
		sb.append(stringTable[13]);
		sb.append(qualified);
		sb.append(stringTable[18]);
		sb.append(stringTable[16]);
		try {
			// If Base64 encoding of cert throws, another fixed fragment stands in for it.
			sb.append(pl.com.galmelix.crypto.common.utils.FileUtils
					.encodeBase64(cert));
		} catch (Exception e) {
			sb.append(stringTable[12]);
		}
		sb.append(stringTable[11]);
		sb.append(stringTable[6]);
		return sb.toString();
	}

	private static String escapeXml(String value) {
		// String.valueOf turns null into "null". "&" is replaced first, so the ampersands in the
		// entities added afterwards are not escaped again.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void setKeyEncipherment(boolean keyEncipherment) {
		this.keyEncipherment = keyEncipherment;
	}

	public boolean isKeyEncipherment() {
		return keyEncipherment;
	}

	/**
	 * Twenty-five entries filled once by the static block below. Code above reads them by index,
	 * so their order must not change.
	 */
	private static final String[] stringTable;
	public static int mode;

	// the string constants are stored XOR-masked and unmasked on class load
	static {
		String[] table = new String[25];
		for (int index = 0; index < table.length; index++) {
			char[] chars = "".toCharArray();
			// The mask key repeats every five characters. For example, position 7 has 7 % 5 = 2
			// and uses key 25.
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 44;
					break;
				default:
					key = 124;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			table[index] = new String(chars).intern();
		}
		stringTable = table;
	}
}
