package pl.com.galmelix.crypto.library;

class EncryptionTypeSwitchMap {
	static final int[] ordinalCodes = new int[EncryptionType.values().length];

	static {
		try {
			ordinalCodes[EncryptionType.DES3EDE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ordinalCodes[EncryptionType.AES.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
