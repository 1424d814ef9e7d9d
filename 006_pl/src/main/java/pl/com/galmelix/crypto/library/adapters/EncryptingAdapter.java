package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.List;

import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;

/**
 *  Top-level class for encrypting/decrypting
 */
public abstract class EncryptingAdapter {
	
    public void setResult(EncryptingResultWrapper result) {
		this.result = result;
	}
	
    /**
     * Structure for storing results (wrapped)
     */
    protected EncryptingResultWrapper result = null;
    
	protected EncryptionProperties properties;
    
    /**
     * Storage for passwords
     */
    protected PasswordContainer passwordContainer = null;
    
    /**
     * Object to receive progress notifications
     */
    private IProgressListener listener = null;
    
    /**
     * @param listener_ Object to notify
     */
    public void setListener(IProgressListener listener_) {
        listener = listener_;
    }
    
    /**
     * Forward event notification to the listener
     * 
     * @param id Identifier of step to be notified
     */
    protected void notifyStart(int id) {
		int[] st = AdapterBase.getState();
        if (st == null || listener != null)
            listener.reportStart(id);
    }
    
    /**
     * Forward event notification to the listener
     * 
     * @param id Identifier of step to be notified
     */
    protected void notifyEnd(int id) {
		int[] st = AdapterBase.getState();
        if (st == null || listener != null)
            listener.reportEnd(id);
    }
        
    /**
     *  Get password container
     */    
    public PasswordContainer getPasswordContainer() {
        return passwordContainer;
    }

    public void setPasswordContainer(PasswordContainer passwordContainer_) {
        this.passwordContainer = passwordContainer_;
    }
    
    public abstract EncryptingResultWrapper encryptFile(URI source, URI target);
    
    public abstract EncryptingResultWrapper decryptFile(URI source, URI target);
    
    public abstract EncryptingResultWrapper encryptStream(ResourceSource source, ResourceBuffer target);
    
    public abstract EncryptingResultWrapper decryptStream(ResourceSource source, ResourceBuffer target);
    
    public abstract List<IssuerAndSerialNumberWrapper> listIssuers(URI source) throws Exception;
    
    public abstract List<IssuerAndSerialNumberWrapper> listIssuersFromStream(ResourceSource source) throws Exception;
}
