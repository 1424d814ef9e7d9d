/*
 * Checked exception that carries a numeric error code beside its message, read back through
 * getErrorCode.
 */
package pl.com.galmelix.crypto.library.helper;

public class LibraryException extends Exception
{
	private static final long serialVersionUID = -4521141534417686562L;
	private int errorCode;
	
	public LibraryException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
