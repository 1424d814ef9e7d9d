/*
 * Exception that pairs its message with an integer code; getCode returns -1 unless the constructor
 * sets another.
 */
package pl.com.galmelix.crypto.provider;

/**
 * 
 *         Exception carrying a numeric error code.
 * 
 */
public class ErrorCodeException extends Exception {

	private static final long serialVersionUID = 3801474182328684302L;

	private int code = -1;

	public int getCode() {
		return code;
	}

	public ErrorCodeException(String msg, int code) {
		super(msg);
		this.code = code;
	}

}
