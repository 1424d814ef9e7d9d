package pl.com.galmelix.crypto.provider.toolkit;

import java.math.BigInteger;

public class PrivateKeyEntry extends CertificateEntry {
	/** Key Label */
	private String label = "";
	/** Key Id Value */
	private String keyId = null;
	/** Key Bit Length */
	private long bitLength = 0;
	/** Key Value in Hex String */
	private String hexValue = "";
	private String extra = "";
	private String notes = "";
	/** Primary Key Flag */
	private boolean primary = false;
	/** Backup Flag */
	private boolean backedUp = false;
	/** Encrypted Key Flag */
	private boolean encrypted = false;
	private boolean extractable = false;
	private boolean imported = false;
	private KeyUsage usage = KeyUsage.BOTH;
	private byte[] rawBytes;

	public PrivateKeyEntry() {
		type = ItemType.PRIVATEKEY_TYPE;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public long getBitLength() {
		return bitLength;
	}

	public void setBitLength(long bitLength) {
		this.bitLength = bitLength;
	}

	public String getHexValue() {
		return hexValue;
	}

	public void setHexValue(String hexValue) {
		this.hexValue = hexValue;
		BigInteger bint = new BigInteger(hexValue, 16);
		this.bitLength = bint.bitLength();
	}

	@Override
	public String toString() {
		int ss = getMode();
		StringBuilder sb = new StringBuilder();
		sb.append(getType().toString());
		sb.append(labels[1]);
		sb.append(keyId);
		sb.append(labels[3]);
	
		if (ss != 0) {
			sb.append(labels[0]);
			sb.append(getText());
			return sb.toString();
		}
		
		if (bitLength == 0 && getNotes().length() > 0) {
			sb.append(getNotes());
			sb.append(labels[2]);
			if (ss != 0) {
				sb.append(bitLength);
				sb.append(labels[0]);
			}
			sb.append(getText());
			return sb.toString();
		}
		
		sb.append(bitLength);
		sb.append(labels[0]);
		sb.append(getText());
		return sb.toString();
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public boolean isBackedUp() {
		return backedUp;
	}

	public void setBackedUp(boolean backedUp) {
		this.backedUp = backedUp;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isExtractable() {
		return extractable;
	}

	public void setExtractable(boolean extractable) {
		this.extractable = extractable;
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public KeyUsage getUsage() {
		return usage;
	}

	public void setUsage(KeyUsage usage) {
		this.usage = usage;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public byte[] getRawBytes() {
		return rawBytes;
	}
	
	public void setRawBytes(byte[] value) {
		this.rawBytes = value;
	}
	
	private static final String[] labels;
	static {
		String[] ss = new String[4];
		int ib = 0;
		// two packed strings, each made of length-prefixed segments
		String packed = "";
		int length = packed.length();
		char delim = '\u0006';
		int pos = -1;
		int start = 116;
		boolean last = false;

		while (true) {
			pos++;
			char[] buf = packed.substring(pos, pos + delim).toCharArray();
			int ic = 0;

			// the first character is decoded before the length is checked
			do {
				char c = buf[ic];
				c ^= start;

				switch (ic % 7) {
				case 0:
					buf[ic] = (char) (c ^ 24);
					break;
				case 1:
					buf[ic] = (char) (c ^ 7);
					break;
				case 2:
					buf[ic] = (char) (c ^ 77);
					break;
				case 3:
					buf[ic] = (char) (c ^ 16);
					break;
				case 4:
					buf[ic] = (char) (c ^ 25);
					break;
				case 5:
					buf[ic] = (char) (c ^ 76);
					break;
				default:
					buf[ic] = (char) (c ^ 98);
					break;
				}
				ic++;
			} while (ic < buf.length);

			ss[ib++] = new String(buf).intern();
			if ((pos += delim) < length) {
				delim = packed.charAt(pos);
				continue;
			}
			if (last) {
				break;
			}
			packed = "";
			length = packed.length();
			delim = '\u0003';
			pos = -1;
			start = 32;
			last = true;
		}
		labels = ss;
	}
}
