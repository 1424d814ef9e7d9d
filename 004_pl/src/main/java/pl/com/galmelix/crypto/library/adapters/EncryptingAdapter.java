/*
 * Defines the contract for encryption adapters: subclasses implement encrypt, decrypt and issuer
 * listing, each for either URI locations or transport input and output data, and report results
 * through an EncryptingResultWrapper. Properties, a result holder and a password container are
 * kept as fields for subclasses, and an optional listener is told when an action begins and ends.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.List;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;

public abstract class EncryptingAdapter {

    protected EncryptingProperties properties;
    protected EncryptingResultWrapper result = null;
    protected PasswordContainer passwordContainer = null;

    public void setResult(EncryptingResultWrapper result) {
        this.result = result;
    }

    //obserwatorzy działań
    private IAdapterActionListener listener = null;

    public void setListener(IAdapterActionListener listener) {
        this.listener = listener;
    }

    /**
     * Skips notification when no listener is registered, so calling it is harmless without one;
     * notifyEndAction follows the same rule.
     */
    protected void notifyBeginAction(int action) {
        if (listener != null) {
            listener.beginAction(action);
        }
    }

    protected void notifyEndAction(int action) {
        if (listener != null) {
            listener.endAction(action);
        }
    }

    public abstract EncryptingResultWrapper encrypt(URI srcUri, URI destUri);
    

    public abstract EncryptingResultWrapper decrypt(URI srcUri, URI destUri);


    public abstract EncryptingResultWrapper encrypt(InputData inputData, OutputData outputData);


    public abstract EncryptingResultWrapper decrypt(InputData inputData, OutputData outputData);

    
    /**
     * Unlike encrypt and decrypt, this is declared to throw Exception, so callers must handle
     * failures while reading issuer and serial number entries.
     */
    public abstract List<IssuerAndSerialNumberWrapper> listIssuers(URI srcUri) throws Exception;


    public abstract List<IssuerAndSerialNumberWrapper> listIssuers(InputData inputData) throws Exception;

    public PasswordContainer getPasswordContainer() {
        return passwordContainer;
    }
}
