/*
 * Unchecked root of the crypto wrapper exceptions. Because it extends RuntimeException,
 * signEncrypt and its helpers throw it without declaring it, and callers can catch this one type
 * to handle both configuration and execution failures.
 */
package pl.gov.zendetor.giif.signencrypt.crypto;

/**
 * Wyjątki biblioteki kryptograficznej.
 */
public class CryptoWrapperException extends RuntimeException {
    public CryptoWrapperException() {
        super();
    }

    public CryptoWrapperException(String message) {
        super(message);
    }

    public CryptoWrapperException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoWrapperException(Throwable cause) {
        super(cause);
    }

    protected CryptoWrapperException(String message, Throwable cause, boolean enableSuppression,
                                     boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
