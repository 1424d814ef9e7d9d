/*
 * Base for adapters: keeps one progress listener that subclasses install through setListener and
 * that the notify methods pass iteration counts to, a certificate info factory for each instance,
 * and a password container stored in a static field that all adapters share.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ProgressListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

public abstract class BaseAdapter {

    public final int PROTOCOL_VERSION = 2999;
    private ProgressListener listener = null;

    /**
     * Returns without notifying when Flags.snapshot() is null and no listener is set; in every
     * other case it hands the count to the listener.
     */
    public void notifyStarted(int iterations) {
        if (Flags.snapshot() == null) {
            if (listener == null) {
                return;
            }
        }
        listener.onStarted(iterations);
    }

    public void notifyFinished(int iterations) {
        if (Flags.snapshot() == null) {
            if (listener == null) {
                return;
            }
        }
        listener.onFinished(iterations);
    }

    protected void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    protected CertificateInfoWrapperFactory certificateInfoFactory = new CertificateInfoWrapperFactory();
    /**
     * Static, so a value assigned through any subclass instance is what getPasswordContainer
     * returns on every adapter.
     */
    protected static PasswordContainer passwordContainer = null;

    public PasswordContainer getPasswordContainer() {
        return passwordContainer;
    }
}
