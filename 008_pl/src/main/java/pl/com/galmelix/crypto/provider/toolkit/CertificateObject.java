package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Date;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Certificate object.
 */
public class CertificateObject extends TokenObject {

	private String subjectDn = null;

	private String issuerDn = null;

	private Date notBefore;

	private Date notAfter;

	private String signatureAlgorithm;

	private String publicKeyAlgorithm;

	private String keyUsage;

	/**
	 * Serial number of certificate
	 */
	private String serialNumber = null;

	private KeyCertInfo keyCertInfo;

	private String alias;

	private int version = 0;

	/**
	 * Display name
	 */
	private String displayName = "";

	/**
	 * True - the certificate is self signed
	 */
	private boolean selfSigned = false;

	/**
	 * True - the certificate belongs to trusted chain
	 */
	private boolean trusted = false;

	private static final String[] TO_STRING_PARTS;

	static {
		// Decodes the obfuscated texts used by toString()
		String[] parts = new String[4];
		int count = unpack("", 86, parts, 0);
		unpack("", 23, parts, count);
		TO_STRING_PARTS = parts;
	}

	/**
	 * Splits a packed text into length-prefixed segments and decodes each of
	 * them into the target array, starting at the given position.
	 */
	private static int unpack(String packed, int key, String[] target, int start) {
		int count = start;
		int length = packed.length();
		int segmentLength = 9;
		int position = 0;
		while (true) {
			target[count++] = decode(packed.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position >= length) {
				return count;
			}
			segmentLength = packed.charAt(position);
			position++;
		}
	}

	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 59;
				break;
			case 1:
				mask = 4;
				break;
			case 2:
				mask = 97;
				break;
			case 3:
				mask = 15;
				break;
			case 4:
				mask = 57;
				break;
			case 5:
				mask = 113;
				break;
			default:
				mask = 82;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Default constructor.
	 */
	public CertificateObject() {
		type = ItemType.CERTIFICATE_TYPE;
	}

	/**
	 * Returns the subjectDn.
	 *
	 * @return
	 */
	public String getSubjectDn() {
		return subjectDn;
	}

	/**
	 * @param subjectDn
	 *            The subjectDn to set.
	 */
	public void setSubjectDn(String subjectDn) {
		this.subjectDn = subjectDn;
	}

	/**
	 * @return Returns the serialNumber.
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @param serialNumber
	 *            The serialNumber to set.
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @return Returns the keyCertInfo.
	 */
	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}

	/**
	 * @param keyCertInfo
	 *            The keyCertInfo to set.
	 */
	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	/**
	 * @return Returns the alias.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param alias
	 *            The alias to set.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(getType().toString());
		String[] parts = TO_STRING_PARTS;
		result.append(parts[3]);
		result.append(alias);
		result.append(parts[1]);
		result.append(parts[0]);
		result.append(getSubjectDn());
		result.append(parts[2] + getDescription());

		return result.toString();
	}

	/**
	 * @return Returns the issuerDn.
	 */
	public String getIssuerDn() {
		return issuerDn;
	}

	/**
	 * @param issuerDn
	 *            The issuerDn to set.
	 */
	public void setIssuerDn(String issuerDn) {
		this.issuerDn = issuerDn;
	}

	/**
	 * @return Returns the notBefore.
	 */
	public Date getNotBefore() {
		return notBefore;
	}

	/**
	 * @param notBefore
	 *            The notBefore to set.
	 */
	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	/**
	 * @return Returns the notAfter.
	 */
	public Date getNotAfter() {
		return notAfter;
	}

	/**
	 * @param notAfter
	 *            The notAfter to set.
	 */
	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	/**
	 * @return Returns the signatureAlgorithm.
	 */
	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * @param signatureAlgorithm
	 *            The signatureAlgorithm to set.
	 */
	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * @return Returns the publicKeyAlgorithm.
	 */
	public String getPublicKeyAlgorithm() {
		return publicKeyAlgorithm;
	}

	/**
	 * @param publicKeyAlgorithm
	 *            The publicKeyAlgorithm to set.
	 */
	public void setPublicKeyAlgorithm(String publicKeyAlgorithm) {
		this.publicKeyAlgorithm = publicKeyAlgorithm;
	}

	/**
	 * @return Returns the keyUsage.
	 */
	public String getKeyUsage() {
		return keyUsage;
	}

	/**
	 * @param keyUsage
	 *            The keyUsage to set.
	 */
	public void setKeyUsage(String keyUsage) {
		this.keyUsage = keyUsage;
	}

	/**
	 * @return Returns the version.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            The version to set.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Returns the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Sets the displayName
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Returns true if the certificate is self signed
	 */
	public boolean isSelfSigned() {
		return selfSigned;
	}

	/**
	 * Returns true if the certificate belongs to trusted chain
	 */
	public boolean isTrusted() {
		return trusted;
	}

	public void setSelfSigned(boolean selfSigned) {
		this.selfSigned = selfSigned;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}
}
