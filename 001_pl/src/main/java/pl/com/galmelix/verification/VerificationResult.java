/*
 * Immutable holder for a verification message and its numeric code, such as 1007 or 1008 from
 * verifySignedAttributes.
 */
package pl.com.galmelix.verification;

public class VerificationResult {
    public VerificationResult(String message, int code) {
        this.code = code;
        this.message = message;
    }
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
