/*
 * Crypto exception with an integer code, set by the constructor and returned by getCode.
 */
package pl.com.galmelix.x509;

import pl.com.galmelix.crypto.common.utils.CryptoException;

public class X509Exception extends CryptoException {

	private static final long serialVersionUID = -3782678832044781375L;
	private int code;

	@Override
	public int getCode() {
		return code;
	}

	public X509Exception(final String message, int code) {
		super(message);
		this.code = code;
	}
}
