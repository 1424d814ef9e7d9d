/*
 * Checked exception that carries an integer error code with its message; the code is set once by
 * the constructor and read back through getErrorCode.
 */
package pl.com.galmelix.crypto.library.signature;

/**
 * Rozszerzenie obsługi wyjątków o kod błędu.
 */
public class ErrorCodeException extends Exception {

	private static final long serialVersionUID = -4521141534417686562L;
	private int errorCode;
	
	public ErrorCodeException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

    public int getErrorCode() {
        return errorCode;
    }
	
}
