package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

public abstract class BaseSigningAdapter {

    /**
     * The default error code.
     */
    public final int defaultErrorCode = 2999;

    /** The export callback listener. */
    private ExportCallback listener = null;

    /** Factory for certificate info wrappers. */
    protected CertificateInfoWrapperFactory certInfoFactory = new CertificateInfoWrapperFactory();

    public static boolean disabled;

    /**
     * Reports the start of a process step to the registered listener, if any.
     *
     * @param p
     *            The step identifier.
     */
    public void reportProgress(final int p) {
        if ((this.listener != null)) {
            this.listener.onStart(p);
        }
    }

    /**
     * Reports the end of a process step to the registered listener, if any.
     *
     * @param code
     *            The step identifier.
     */
    public void reportDone(final int code) {
        if ((this.listener != null)) {
            this.listener.onEnd(code);
        }
    }

    /**
     * Sets the listener notified about process steps.
     *
     * @param value
     *            the listener
     */
    protected void setListener(final ExportCallback value) {
        this.listener = value;
    }
}
