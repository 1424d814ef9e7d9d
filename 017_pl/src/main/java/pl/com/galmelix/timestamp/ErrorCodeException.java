/*
 * Checked exception with a message and an integer code, such as 1031 or 1032 from
 * CmsHelper.findCertificate.
 */
package pl.com.galmelix.timestamp;

public class ErrorCodeException extends Exception {
	
	private static final long serialVersionUID = -3782678832044781375L;
	public static int count;
	private int code;
		
	
	public int getCode(){
		return code;
	}
	public ErrorCodeException(String message, int code) {
		super(message);
		this.code=code;
	}
	
}
