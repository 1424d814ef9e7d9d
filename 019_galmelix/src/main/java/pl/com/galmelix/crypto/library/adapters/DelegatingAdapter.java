package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.properties.CertificateFilter;
import pl.com.galmelix.crypto.library.wrappers.ExportResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.envelope.FileEnvelope;

public class DelegatingAdapter extends ListenerAdapter {
	
	private BaseAdapter delegate = null;

	public DelegatingAdapter(CertificateFilter filter) {
		delegate = new FileEnvelope();
		delegate.properties = filter;
	}
	
	public DelegatingAdapter(CertificateFilter filter, IPasswordHandler passwordHandler) {
		this(filter);
		PasswordContainer.getInstance(passwordHandler);
	}
	
	public void attachListener(ActionListener listener) {
		delegate.setListener(listener);
		setListener(listener);
	}
	
	public ExportResultWrapper signUri(URI sourceUri, URI signatureUri) {
		delegate.properties.setSourceUri(sourceUri);
		delegate.properties.setTargetUri(signatureUri);
		delegate.setResultWrapper(new ExportResultWrapper());
		return delegate.signFiles(sourceUri, signatureUri);
	}
	
	public ExportResultWrapper verifyUri(URI sourceUri, URI signatureUri) {
		delegate.properties.setSourceUri(sourceUri);
		delegate.properties.setTargetUri(signatureUri);
		delegate.setResultWrapper(new ExportResultWrapper());
		return delegate.verifyFiles(sourceUri, signatureUri);
	}

}
