package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

/**
 *  Common base for adapters: password container, progress listener and certificate information factory
 */
public abstract class AdapterBase
{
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
    public void setListener(final IProgressListener listener_) {
        this.listener = listener_;
    }

    /**
     * @param actionListener Object told of each step's start and end (008's adapters)
     */
    protected void setActionListener(final IAdapterActionListener actionListener) {
        setListener(actionListener == null ? null : new IProgressListener() {
            public void reportStart(int stage) {
                actionListener.beginAction(stage);
            }

            public void reportEnd(int stage) {
                actionListener.endAction(stage);
            }
        });
    }
    
    /**
     * Forward event notification to the listener
     *
     * @param id Identifier of step to be notified
     */
    protected void notifyStart(final int id) {
        final int[] st = getState();
        if (st == null || this.listener != null) {
            this.listener.reportStart(id);
        }
    }
    
    /**
     * Forward event notification to the listener
     *
     * @param id Identifier of step to be notified
     */
    protected void notifyEnd(final int id) {
        final int[] st = getState();
        if (st == null || this.listener != null) {
            this.listener.reportEnd(id);
        }
    }
    
    
    /** @return Password container 
     */
    public PasswordContainer getPasswordContainer() {
        return this.passwordContainer;
    }
    
    /**
     * Set password container
     * 
     * @param aPasswordContainer the container to use
     */
    public void setPasswordContainer(final PasswordContainer aPasswordContainer) {
        this.passwordContainer = aPasswordContainer;
    }
    
    /**
     * Certificate information factory - see {@link CertificateInfoWrapperFactory}
     */
    protected CertificateInfoWrapperFactory certificateInfoFactory;
    
    /**
     * Set the certificate information factory
     * 
     * @param factory the factory to use
     */
    public void setCertificateInfoFactory(final CertificateInfoWrapperFactory factory) {
        this.certificateInfoFactory = factory;
    }
    
    private static int[] state;
    
    public static void setState(final int[] array) {
        AdapterBase.state = array;
    }
    
    public static int[] getState() {
        return AdapterBase.state;
    }
    
    static {
        if (getState() == null) {
            setState(new int[3]);
        }
    }
}
