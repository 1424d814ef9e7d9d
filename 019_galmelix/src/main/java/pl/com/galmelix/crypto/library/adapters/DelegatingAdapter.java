/*
 * Routes sign and verify requests for a pair of URIs to a FileEnvelope it creates and owns. Each
 * request first copies both locations into the delegate's properties and gives the delegate a new
 * result wrapper.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.envelope.FileEnvelope;

public class DelegatingAdapter extends ListenerAdapter {
	
	private AbstractEnvelopeAdapter delegate = null;

	public DelegatingAdapter(EncryptionProperties filter) {
		delegate = new FileEnvelope();
		delegate.properties = filter;
	}
	
	/**
	 * The value returned by PasswordContainer.getInstance is discarded here.
	 */
	public DelegatingAdapter(EncryptionProperties filter, IPasswordHandler passwordHandler) {
		this(filter);
		PasswordContainer.getInstance(passwordHandler);
	}
	
	/**
	 * The same listener is set on the delegate and on this adapter, so stage reports from either
	 * one reach it.
	 */
	public void attachListener(ExportCallback listener) {
		delegate.setListener(listener);
		setListener(listener);
	}
	
	/**
	 * The properties object passed to the constructor is changed in place, so a caller that shares
	 * it sees the URIs of the last call.
	 */
	public EncryptingResultWrapper signUri(URI sourceUri, URI signatureUri) {
		delegate.properties.setDocumentLocation(sourceUri);
		delegate.properties.setSignatureLocation(signatureUri);
		delegate.setResultWrapper(new EncryptingResultWrapper());
		return delegate.signFiles(sourceUri, signatureUri);
	}
	
	/**
	 * Follows the same order as signUri: both locations are set and a fresh wrapper is installed
	 * before the delegate runs.
	 */
	public EncryptingResultWrapper verifyUri(URI sourceUri, URI signatureUri) {
		delegate.properties.setDocumentLocation(sourceUri);
		delegate.properties.setSignatureLocation(signatureUri);
		delegate.setResultWrapper(new EncryptingResultWrapper());
		return delegate.verifyFiles(sourceUri, signatureUri);
	}

}
