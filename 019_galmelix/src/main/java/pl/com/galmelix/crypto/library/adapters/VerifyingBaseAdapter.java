/*
 * Holds the state that verifying adapters share: a result wrapper, verifying properties, a crypto
 * provider, an optional progress listener and a name and code pair. All of it is set through
 * setters after construction. notifyStarted and notifyFinished pass a process code to the listener
 * and do nothing when none is set.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

public class VerifyingBaseAdapter {

	protected VerifyingResultWrapper resultWrapper = null;
	/**
	 * name starts empty and code starts at -1 until setNameAndCode runs. getName and getCode
	 * return those values unchanged.
	 */
	protected String name = "";
	protected int code = -1;
	private ExportCallback listener = null;
	protected VerifyingProperties verifyingProperties;
	protected CryptoProvider2 provider;

	protected void setNameAndCode(String name, int code) {
		this.code = code;
		this.name = name;
	}

	public void setResultWrapper(VerifyingResultWrapper resultWrapper) {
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
		if (listener == null)
		{
			return;
		}
		listener.onEnd(process);
	}

	public void setVerifyingProperties(VerifyingProperties props) {
		this.verifyingProperties = props;
	}

	public void setProvider(CryptoProvider2 provider) {
		this.provider = provider;
	}

	protected String getName() {
		return name;
	}

	protected int getCode() {
		return code;
	}

}
