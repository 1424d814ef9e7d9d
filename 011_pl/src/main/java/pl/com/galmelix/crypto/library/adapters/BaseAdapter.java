/*
 * Base for the adapters: holds a certificate info factory, an optional password container and a
 * progress listener, and forwards progress and status values to that listener.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

public abstract class BaseAdapter {
	public final int defaultPort = 2999;
	
	protected CertificateInfoWrapperFactory certificateInfoFactory = new CertificateInfoWrapperFactory();
	private IProgressListener listener = null;
	protected PasswordContainer passwordContainer = null;

	/** 
	 * Passes the progress value to the listener, if one is set.
	 */
	public void reportProgress(final int progress) {
		// The null check on the listener is consulted only when ControlFlags.getState() returns 0;
		// the progress value is passed to reportStart.
		if (ControlFlags.getState() == 0) {
			if (listener == null) {
				return;
			}
		}
		listener.reportStart(progress);
	}
	
	public void reportStatus(final int status) {
		// Here the null check applies only when ControlFlags.getLevel() is non-zero; the status is
		// passed to reportEnd.
		if (ControlFlags.getLevel() != 0) {
			if (listener == null) {
				return;
			}
		}
		listener.reportEnd(status);
	}
	
	public PasswordContainer getPasswordContainer() {
		return passwordContainer;
	}
	
	/**
	 * Protected so that subclasses register their listener through their own attachListener
	 * methods.
	 */
	protected void setListener(IProgressListener listener) {
		this.listener = listener;
	}
}
