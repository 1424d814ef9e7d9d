/*
 * Checked exception for application failures, with the four usual Exception constructors passing
 * an optional message and cause straight to the superclass.
 */
package pl.com.galmelix.e;

public class ApplicationException extends Exception {
	static final long serialVersionUID = 766803547662975243L;
	public ApplicationException() {
    }
    public ApplicationException(String message) {
        super(message);
    }
    public ApplicationException(Throwable cause) {
        super(cause);
    }
    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
