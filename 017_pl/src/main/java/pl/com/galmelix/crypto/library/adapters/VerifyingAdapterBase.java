/*
 * Shared state for verification adapters. Properties and the crypto provider are injected through
 * setters, an optional listener receives phase start and end events, and subclasses record the
 * last failure through setError and read it back with the protected getters.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

public class VerifyingAdapterBase {

    protected VerifyingProperties properties;
    protected VerifyingResultWrapper resultWrapper = null;

    /**
     * Until setError runs, the message is empty and the code is -1.
     */
    protected String errorMessage = "";
    protected int errorCode = -1;

    protected CryptoProvider2 provider;

    private ExportCallback listener = null;

    /**
     * Each call overwrites both values, so only the most recent error is kept.
     */
    protected void setError(String message, int code) {
        errorCode = code;
        errorMessage = message;
    }

    public void setResultWrapper(VerifyingResultWrapper resultWrapper) {

        this.resultWrapper = resultWrapper;
    }

    public void setListener(ExportCallback eventListener) {

        listener = eventListener;
    }

    protected void notifyStart(int phase) {

        if(listener == null) {
            return;
        }
        listener.onStart(phase);
    }

    protected void notifyEnd(int phase) {

        if(listener == null) {
            return;
        }
        listener.onEnd(phase);
    }

    public void setProperties(VerifyingProperties properties) {
        this.properties = properties;
    }

    public void setProvider(CryptoProvider2 provider) {
        this.provider = provider;
    }

    protected String getErrorMessage() {
        return errorMessage;
    }

    protected int getErrorCode() {
        return errorCode;
    }
}
