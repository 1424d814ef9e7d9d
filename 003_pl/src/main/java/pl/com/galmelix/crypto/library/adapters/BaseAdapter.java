/*
 * Holds what adapters share: an optional listener that progress and count notifications go to, a
 * certificate info factory built in the constructor, and a password container that subclasses fill
 * in.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.AdapterListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

/**
 * Klasa bazowa adapterów
 * 
 *
 */
public abstract class BaseAdapter {
	public final int defaultPort = 2999;

	/**
	 * Słuchacz adaptera
	 */
	private AdapterListener listener = null;

	/**
	 * With no listener registered, this method and notifyCount do nothing, so adapters can report
	 * progress without checking first.
	 */
	public void notifyStatus(int percent) {
		if (listener != null) {
			listener.statusChanged(percent);
		}
	}

	public void notifyCount(int count) {
		if (listener != null) {
			listener.countChanged(count);
		}
	}

	/**
	 * Replaces any earlier listener, and passing null turns notifications off.
	 */
	protected void setListener(AdapterListener listener) {
		this.listener = listener;
	}

	protected CertificateInfoWrapperFactory certificateInfoFactory = null;
	protected PasswordContainer passwordContainer = null;

	public PasswordContainer getPasswordContainer() {
		return passwordContainer;
	}

	public BaseAdapter() {
		certificateInfoFactory = new CertificateInfoWrapperFactory();
	}

}
