package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.timestamp.ErrorCodeException;

/**
 * A signature or time-stamp that fails verification, with the SDK's error code.
 */
public class VerificationException extends ErrorCodeException {

    private static final long serialVersionUID = 1L;

    public VerificationException(String message, int code) {
        // The message and code go to ErrorCodeException unchanged.
        super(message, code);
    }
}
