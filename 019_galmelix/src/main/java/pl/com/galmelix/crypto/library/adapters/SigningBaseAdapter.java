/*
 * Holds the result wrapper, properties and optional progress listener that signing adapters share.
 * notifyStarted and notifyFinished pass a process code to the listener and do nothing when no
 * listener is set.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

public class SigningBaseAdapter {

	protected SigningResultWrapper resultWrapper = null;
	private ExportCallback listener = null;
	/**
	 * There is no setter here and the field starts null, so only subclasses or same-package code
	 * assign it.
	 */
	protected SigningProperties properties;

	public void setResultWrapper(SigningResultWrapper resultWrapper) {
		this.resultWrapper = resultWrapper;
	}

	public void setListener(ExportCallback listener) {
		this.listener = listener;
	}

	protected void notifyStarted(int process) {
		if (listener == null)
		{
			return;
		}
		listener.onStart(process);
	}

	protected void notifyFinished(int process) {
		if (this.listener == null)
		{
			return;
		}
		this.listener.onEnd(process);
	}

}
