/*
 * Encrypts URI locations or transport streams and lists certificates by forwarding each call to
 * one EncryptionDelegateImpl built in the constructor. Before each encryption call a fresh
 * EncryptingResultWrapper is handed to the delegate and the delegate's properties are updated, so
 * successive calls share and overwrite one mutable properties object.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.List;

import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.signing.impl.EncryptionDelegateImpl;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;

public class EncryptingAdapter extends BaseAdapter {
	private EncryptionDelegate delegate = null;
	
	/**
	 * The delegate receives both the properties and the container; the passwordContainer field
	 * inherited from BaseAdapter stays null.
	 */
	public EncryptingAdapter(EncryptionProperties props, PasswordContainer container) {
		this.delegate = new EncryptionDelegateImpl(props, container);
	}
	
	/**
	 * Leaves the delegate's properties null, so setProperties must be called before any encrypt
	 * method, since each one dereferences delegate.properties.
	 */
	public EncryptingAdapter(PasswordContainer container) {
		this.delegate = new EncryptionDelegateImpl(null, container);
	}
	
	/** 
	 * Sets the encryption properties used by the delegate.
	 * 
	 * @param props : encryption properties
	 */
	public void setProperties(EncryptionProperties props) {
		delegate.properties = props;
	}
	
	/**
	 * Registers the same listener on the delegate and on BaseAdapter so that both report to it.
	 */
	public void attachListener(IProgressListener listener) {
		delegate.setListener(listener);
		setListener(listener);
	}
	
	public EncryptingResultWrapper encryptFiles(URI source, URI target) {
		// Source and target are written into the shared properties before delegation, replacing
		// the values from any earlier call.
		delegate.properties.setInputLocation(source);
		delegate.properties.setOutputLocation(target);
		// A new result wrapper is set on the delegate for each call, so nothing carries over from
		// a previous run.
		EncryptingResultWrapper result = new EncryptingResultWrapper();
		delegate.setResult(result);
		return delegate.encryptFiles(source, target);
	}
	
	public EncryptingResultWrapper encryptFilesAlternate(URI source, URI target) {
		delegate.properties.setInputLocation(source);
		delegate.properties.setOutputLocation(target);
		EncryptingResultWrapper result = new EncryptingResultWrapper();
		delegate.setResult(result);
		return delegate.encryptFilesAlternate(source, target);
	}

	public EncryptingResultWrapper encryptTransport(TransportSource source, UriTransport target) {
		EncryptingResultWrapper result = new EncryptingResultWrapper();
		delegate.setResult(result);
		// Each transport encryption puts a new PublicProvider into the properties; input and
		// output locations are not touched here.
		delegate.properties.setPublicProvider(new PublicProvider());
		return delegate.encryptTransport(source, target);
	}
	
	public EncryptingResultWrapper encryptTransportAlternate(TransportSource source, UriTransport target) {
		EncryptingResultWrapper result = new EncryptingResultWrapper();
		delegate.setResult(result);
		delegate.properties.setPublicProvider(new PublicProvider());
		return delegate.encryptTransportAlternate(source, target);
	}
	
	/**
	 * Any exception from the delegate propagates unchanged.
	 */
	public List<IssuerAndSerialNumberWrapper> listCertificates(URI store) throws Exception {
		return delegate.listCertificates(store);
	}
	
	public List<IssuerAndSerialNumberWrapper> listCertificatesFromTransport(TransportSource store) throws Exception {
		return delegate.listCertificatesFromTransport(store);
	}
}
