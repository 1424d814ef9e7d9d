/*
 * Base for adapters that report numbered progress stages to one optional ExportCallback; reports
 * are dropped while no listener is set.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

public abstract class ListenerAdapter {
	
	private ExportCallback listener = null;
	
	protected CertificateInfoWrapperFactory wrapperFactory = new CertificateInfoWrapperFactory();
	
	/**
	 * Replaces any earlier listener; passing null turns reporting off.
	 */
	protected void setListener(ExportCallback listener) {
		this.listener = listener;
	}
	
	public void reportStart(int currentStage) {
		if (listener != null) {
			listener.onStart(currentStage);
		}
	}
	
	public void reportEnd(int currentStage) {
		if (listener != null) {
			listener.onEnd(currentStage);
		}
	}

}
