/*
 * Serves as the base for adapters: it keeps at most one action listener, to which beginAction and
 * endAction forward action codes, doing nothing when none is set. It also holds a certificate-info
 * factory and a password container for subclasses, which assign the container in their
 * constructors.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

public abstract class AbstractAdapter {

    /**
     * Error code reported for failures that carry no code of their own, such as the generic
     * Exception branch in TimeStampingAdapter.getTimeStampForData.
     */
    public final int defaultErrorCode = 2999;

    /**
     * Called before certain action
     */
    public void beginAction(int action) {
        
        // The null check lets subclasses call beginAction and endAction unconditionally, whether
        // or not a listener was attached.
        if (actionListener == null) { return; }

        actionListener.beginAction(action);   
    }

    /**
     * Called after certain action
     */
    public void endAction(int action) {
        
        if (actionListener == null) { return; }
        
        actionListener.endAction(action);
    }
    
    /**
     * A single slot, so setting a new listener replaces the previous one.
     */
    private IAdapterActionListener actionListener = null;

    protected void setActionListener(IAdapterActionListener actionListener) {
        this.actionListener = actionListener;
    }    
    
    protected CertificateInfoWrapperFactory certificateInfoFactory = new CertificateInfoWrapperFactory();

    /**
     * Stays null until a subclass constructor assigns it.
     */
    protected PasswordContainer passwordContainer = null;

    public PasswordContainer getPasswordContainer() {
        return passwordContainer;
    }
}
