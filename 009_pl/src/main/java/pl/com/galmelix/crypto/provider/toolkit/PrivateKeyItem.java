/*
 * Describes a private key found on a token: its id and label, modulus and exponent as hex strings,
 * bit length, optional wrapped encoding, attribute flags and usage. The bit length is either set
 * directly or derived from the modulus by setModulus. toString prints that length, or a hint when
 * no length is known, depending on the shared TokenItem mode code. The caption strings for
 * toString come from a static block that runs once at class initialization.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.math.BigInteger;

/**
 * Pozycja klucza prywatnego w zawartości tokena
 * 
 */
public class PrivateKeyItem extends TokenItem {

	private String keyId = "";
	private String label = null;
	/**
	 * 0 means no length is known yet; toString then prints the hint instead when one is set.
	 */
	private long bitLength = 0;
	private String modulus = "";
	private String exponent = "";
	private String hint = "";
	private byte[] wrappedKey;
	private boolean extractable = false;
	private boolean sensitive = false;
	private boolean wrappable = false;
	private boolean unwrappable = false;
	private boolean signable = false;
	/**
	 * Usage defaults to BOTH until setUsage replaces it.
	 */
	private KeyUsage usage = KeyUsage.BOTH;
	
	public PrivateKeyItem() {
		super();
		this.type = ItemType.PRIVATEKEY_TYPE;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public long getBitLength() {
		return bitLength;
	}

	/**
	 * Replaces any length derived by setModulus; a later setModulus overwrites this value in turn.
	 */
	public void setBitLength(long bitLength) {
		this.bitLength = bitLength;
	}

	public String getModulus() {
		return modulus;
	}

	public void setModulus(String modulus) {
		this.modulus = modulus;
		// Parses the modulus as base 16 and keeps only its significant bit count, so leading zero
		// digits do not count: "00FF" gives 8 and "0100" gives 9. An empty or non-hex string
		// throws NumberFormatException after the modulus field has already been assigned.
		this.bitLength = new BigInteger(modulus, 16).bitLength();
	}

	private final static String[] captions;
	static {
		// length-prefixed parts, decoded from two packed blocks with different keys
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 2;
		int pos = -1;
		int key = 81;
		boolean lastBlock = false;
		// Two blocks are walked as in CertificateItem. The first block opens with a two-character
		// part, the second opens with a three-character part and its own key, and each later
		// length is read from the character after the previous part.
		while (true) {
			char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
			int index = 0;
			do {
	            switch (index%7) {
	            case 0: chars[index] ^= 99^key; break;
	            case 1: chars[index] ^= 19^key; break;
	            case 2: chars[index] ^= 36^key; break;
	            case 3: chars[index] ^= 63^key; break;
	            case 4: chars[index] ^= 74^key; break;
	            case 5: chars[index] ^= 24^key; break;
	            default:chars[index] ^= 6^key; break;
	            }
	            index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
			} else if (lastBlock) {
				break;
			} else {
				packed = "";
				packedLength = ("").length();
				partLength = 3;
				pos = -1;
				key = 43;
				lastBlock = true;
			}
		}
		captions = decoded;
	}

	@Override
	public String toString() {
		StringBuilder dl = new StringBuilder();
		// getModeCode returns 0 whenever the mode is nonzero, which holds after TokenItem's
		// initializer sets it to 2, so the else branch below is the usual path.
		int mode = TokenItem.getModeCode();

		dl.append(getType().toString());
		dl.append(captions[3]);
		// An unset label is null and is appended as the text null.
		dl.append(label);
		dl.append(captions[0]);
		if (mode != 0) {
			dl.append(captions[1]);
		} else {
			// The hint replaces the length only when no length is known and the hint is non-empty.
			// For example, bitLength 0 with hint "x" appends "x" and captions[2], while bitLength
			// 2048 appends 2048 and captions[1] whatever the hint.
			if ((bitLength == 0) && (getHint().length() > 0)) {
				dl.append(getHint());
				dl.append(captions[2]);
				if (mode != 0) {
					dl.append(bitLength);
					dl.append(captions[1]);
				}
			} else {
				dl.append(bitLength);
				dl.append(captions[1]);
			}
		}
		dl.append(getNote());
		return dl.toString();
	}

	public String getExponent() {
		return exponent;
	}

	public void setExponent(String exponent) {
		this.exponent = exponent;
	}

	public boolean isExtractable() {
		return extractable;
	}

	public void setExtractable(boolean extractable) {
		this.extractable = extractable;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isSensitive() {
		return sensitive;
	}

	public void setSensitive(boolean sensitive) {
		this.sensitive = sensitive;
	}

	public boolean isWrappable() {
		return wrappable;
	}

	public void setWrappable(boolean wrappable) {
		this.wrappable = wrappable;
	}

	public boolean isUnwrappable() {
		return unwrappable;
	}

	public void setUnwrappable(boolean unwrappable) {
		this.unwrappable = unwrappable;
	}

	public boolean isSignable() {
		return signable;
	}

	public void setSignable(boolean signable) {
		this.signable = signable;
	}

	public KeyUsage getUsage() {
		return usage;
	}

	public void setUsage(KeyUsage usage) {
		this.usage = usage;
	}

	public byte[] getWrappedKey() {
		return wrappedKey;
	}

	public void setWrappedKey(byte[] encoded) {
		// Stores the caller's array itself, not a copy.
		wrappedKey = encoded;
	}
}
