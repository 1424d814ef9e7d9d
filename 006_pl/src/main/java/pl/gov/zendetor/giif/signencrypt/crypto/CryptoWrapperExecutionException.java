/*
 * Unchecked exception for crypto operations that fail, extending CryptoWrapperException.
 * signEncrypt throws it when a whole signing or encryption pass fails, when no file gets through a
 * step, or when result XML cannot be parsed. The constructors only delegate to super.
 */
package pl.gov.zendetor.giif.signencrypt.crypto;

/**
 * Wyjątki biblioteki kryptograficznej sygnalizujące niepowodzenie operacji.
 */
public class CryptoWrapperExecutionException extends CryptoWrapperException {
    public CryptoWrapperExecutionException() {
        super();
    }

    public CryptoWrapperExecutionException(String message) {
        super(message);
    }

    public CryptoWrapperExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoWrapperExecutionException(Throwable cause) {
        super(cause);
    }

    private CryptoWrapperExecutionException(String message, Throwable cause, boolean enableSuppression,
                                            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
