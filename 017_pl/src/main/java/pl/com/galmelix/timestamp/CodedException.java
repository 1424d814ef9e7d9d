/*
 * Checked exception with an integer code; the code stays -1 when the package-private no-argument
 * constructor is used.
 */
package pl.com.galmelix.timestamp;

public class CodedException extends Exception {

	private static final long serialVersionUID = 505042438042902623L;
	
	private int code = -1;
	
	CodedException(){
	}
	
	public CodedException(String message, int code) {
		super(message);
		this.code=code;
	}
	
	public int getCode(){
		return code;
	}
}
