/*
 * Maps each EncryptionAlgorithm ordinal to a switch code, DES3EDE 1 and AES 2, with 0 for any
 * other constant.
 */
package pl.com.galmelix.crypto.library;

class EncryptionTypeSwitchMap {
	static final int[] ordinalCodes = new int[EncryptionAlgorithm.values().length];

	static {
		try {
			ordinalCodes[EncryptionAlgorithm.DES3EDE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ordinalCodes[EncryptionAlgorithm.AES.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
