/*
 * Holds the context shared by adapters: an optional action listener told when an action begins and
 * ends, a password container behind synchronized accessors, and a certificate wrapper factory for
 * subclasses. The static NodeHolder array reached through getGuard and setGuard is one value for
 * the whole class, not one per instance.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.xml.NodeHolder;

public abstract class ContextAdapter {

    //obserwatorzy działań
    private IAdapterActionListener listener = null;

    public void setListener(IAdapterActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener is set, so subclasses may call it whether or not one is
     * registered; notifyEndAction works the same way.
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


    protected PasswordContainer passwordContainer = null;

    /**
     * Synchronized together with the setter, so a container set by one thread is seen by another
     * that reads it.
     */
    public synchronized PasswordContainer getPasswordContainer() {
        return this.passwordContainer;
    }

    public synchronized void setPasswordContainer(PasswordContainer p) {
        this.passwordContainer = p;
    }
    protected CertificateInfoWrapperFactory certificateFactory = null;

    public void setCertificateFactory(CertificateInfoWrapperFactory certificateFactory) {
        this.certificateFactory = certificateFactory;
    }
    static {

        if (getGuard() != null) setGuard(new NodeHolder[1]);

    }
    private static NodeHolder[] NODE;

    public static void setGuard(NodeHolder[] key){NODE=key;}
    public static NodeHolder[] getGuard(){return NODE;}
}
