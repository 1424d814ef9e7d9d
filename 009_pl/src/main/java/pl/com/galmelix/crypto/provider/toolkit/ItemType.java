package pl.com.galmelix.crypto.provider.toolkit;

/**
 * Kind of an entry read from a token: a private key, a certificate, a data object, or a data
 * object holding a certificate.
 */
public enum ItemType {
	/**
	 * A certificate kept as a data object is DATA_TYPE_CERT, not CERTIFICATE_TYPE.
	 */
	PRIVATEKEY_TYPE, CERTIFICATE_TYPE, DATA_TYPE, DATA_TYPE_CERT
}
