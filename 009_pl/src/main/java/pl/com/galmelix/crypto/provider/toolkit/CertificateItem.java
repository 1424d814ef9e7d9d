/*
 * Holds the descriptive fields of one certificate entry in a token's content list as a plain
 * mutable bean, and tags itself with the certificate item type when constructed. Each field is set
 * through its own setter and read back unchanged; no setter checks or converts its input. toString
 * joins the item type, label, subject and note with fixed caption strings. A static block builds
 * those captions once, when the class is initialized.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Date;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Pozycja certyfikatu w zawartości tokena
 * 
 */
public class CertificateItem extends TokenItem {

	/**
	 * subject, issuer and alias start as null, so toString appends the text null for a subject
	 * that was never set.
	 */
	private String subject = null;
	private String issuer = null;
	private Date validFrom;
	private Date validUntil;
	private String serial;
	private String signatureAlgorithm;
	private String fingerprint;
	private String alias = null;
	private KeyCertInfo keyCertInfo;
	/**
	 * label has no initializer and stays null until setLabel is called, which toString also prints
	 * as null.
	 */
	private String label;
	/**
	 * keyLength stays 0 and owner stays empty, not null, until their setters are called.
	 */
	private int keyLength = 0;
	private String owner = "";
	private boolean trusted = false;
	private boolean selfSigned = false;

	public CertificateItem() {
		super();
		// type is inherited from TokenItem and read through getType; setting it here lets callers
		// that compare getType() tell this item apart from key and data items.
		type = ItemType.CERTIFICATE_TYPE;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}



	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Filled once by the static block below, with one slot for each of its four parts; toString
	 * reads slots 0 to 3.
	 */
	private final static String[] captions;
	static {
		// length-prefixed parts, decoded from two packed blocks with different keys
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 2;
		int pos = -1;
		int key = 4;
		boolean lastBlock = false;
		// Each pass takes partLength characters after pos and transforms them, then reads the next
		// part's length from the character just past them. When the first block runs out, the
		// second block is loaded with its own key and first length, and running out of that one
		// ends the loop.
		while (true) {
			char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
			int index = 0;
			do {
	            // Every character is XORed with one of seven constants chosen by its index modulo
	            // 7, each constant XORed with the current block's key; the cycle restarts at index
	            // 0 for every part.
	            switch (index%7) {
	            case 0: chars[index] ^= 15^key; break;
	            case 1: chars[index] ^= 32^key; break;
	            case 2: chars[index] ^= 94^key; break;
	            case 3: chars[index] ^= 99^key; break;
	            case 4: chars[index] ^= 19^key; break;
	            case 5: chars[index] ^= 34^key; break;
	            default:chars[index] ^= 73^key; break;
	            }
	            index++;
			} while (index < chars.length);
			// count selects the slot, so parts land in the order they appear across both blocks.
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
			} else if (lastBlock) {
				break;
			} else {
				packed = "";
				packedLength = ("").length();
				partLength = '\t';
				pos = -1;
				key = 82;
				lastBlock = true;
			}
		}
		captions = decoded;
	}
	
	
	@Override
	public String toString() {
		// The text is built as type, captions[0], label, captions[3], captions[1], subject,
		// captions[2] and note. The captions are not used in index order, so changing which part
		// lands in which slot changes the layout.
		StringBuilder dl = new StringBuilder();
		
		dl.append(getType().toString());
		dl.append(captions[0]);
		dl.append(label);
		dl.append(captions[3]);
		dl.append(captions[1]);
		dl.append(getSubject());
		dl.append(captions[2]+getNote());
		return dl.toString();
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public boolean isSelfSigned() {
		return selfSigned;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	public void setSelfSigned(boolean selfSigned) {
		this.selfSigned = selfSigned;
	}
}
