package pl.com.galmelix.crypto.provider.toolkit;

/**
 * What a token key is for: signing, encipherment, or both.
 */
public enum KeyUsage {
	/**
	 * BOTH is a value of its own, not the other two combined, so test for it explicitly.
	 */
	DIGITAL_SIGNATURE, ENCIPHERMENT, BOTH
}
