/*
 * Holds the outcome of an attribute check, a numeric code and its message, both fixed at
 * construction.
 */
package pl.com.galmelix.signing;

public class VerificationResult {
	private int code;
	private String message;

	public VerificationResult(String message, int code) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
