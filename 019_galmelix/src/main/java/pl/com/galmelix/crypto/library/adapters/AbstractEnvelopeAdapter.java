package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;

/**
 * Subclasses read the wrapper and properties as protected fields, and both are null until their
 * setters run.
 */
public abstract class AbstractEnvelopeAdapter {

	protected EncryptingResultWrapper resultWrapper = null;
	private ExportCallback listener = null;
	protected EncryptionProperties properties;

	public void setResultWrapper(EncryptingResultWrapper resultWrapper) {
		this.resultWrapper = resultWrapper;
	}

	public void setProperties(EncryptionProperties properties) {
		this.properties = properties;
	}

	public void setListener(ExportCallback listener) {
		this.listener = listener;
	}

	public abstract EncryptingResultWrapper signFiles(URI srcFile, URI destFile);

	public abstract EncryptingResultWrapper verifyFiles(URI srcFile, URI destUri);

}
