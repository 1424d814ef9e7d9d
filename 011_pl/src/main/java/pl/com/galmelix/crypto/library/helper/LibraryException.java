/*
 * Checked exception that carries a numeric error code with its message; the code stays 0 with the
 * message-only constructor and is 2999 with a cause.
 */
package pl.com.galmelix.crypto.library.helper;

public class LibraryException extends Exception {
	private static final long serialVersionUID = -4521141534417686562L;

	private int errorCode;

	public LibraryException(String pMessage) {
		super(pMessage);
	}

	public LibraryException(String pMessage, int pCode) {
		super(pMessage);
		errorCode = pCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public LibraryException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
		errorCode = 2999;
	}
}
