/*
 * Unchecked exception for crypto setup failures. It extends CryptoWrapperException, so code that
 * catches the base type also catches it. The shown code throws it when the JAXB context, the SDK
 * settings or the TaskProcessor cannot be created. Each constructor passes its arguments to the
 * matching super constructor.
 */
package pl.gov.zendetor.giif.signencrypt.crypto;

/**
 * Wyjątki biblioteki kryptograficznej sygnalizujące błędną konfigurację.
 */
public class CryptoWrapperConfigurationException extends CryptoWrapperException {
    public CryptoWrapperConfigurationException() {
        super();
    }

    public CryptoWrapperConfigurationException(String message) {
        super(message);
    }

    public CryptoWrapperConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoWrapperConfigurationException(Throwable cause) {
        super(cause);
    }

    protected CryptoWrapperConfigurationException(String message, Throwable cause, boolean enableSuppression,
                                                  boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
