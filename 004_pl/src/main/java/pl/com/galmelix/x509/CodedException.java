/*
 * Pairs a crypto failure message with an integer code returned by getCode, and holds a static int
 * array that other classes read as a shared guard flag.
 */
package pl.com.galmelix.x509;

import pl.com.galmelix.crypto.common.utils.CryptoException;

public class CodedException extends CryptoException {

	private static final long serialVersionUID = -3782678832044781375L;

	private int code;

	private static int[] guard;

	static {
		if (getGuard() != null) {
			setGuard(new int[1]);
		}
	}

	@Override
	public int getCode() {
		return code;
	}

	public CodedException(String string, int code) {
		super(string);
		this.code = code;
	}

	public static void setGuard(int[] value) {
		guard = value;
	}

	public static int[] getGuard() {
		return guard;
	}
}
