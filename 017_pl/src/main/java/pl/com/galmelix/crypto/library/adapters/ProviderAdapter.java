/*
 * Wraps an EnvelopeCipher, held in the exporter field, and sends URI-based and stream-based
 * signing and verifying calls to it. Settings live on the exporter's public properties object, so
 * the constructors, setSettings and every later call share that one instance. Each signing method
 * installs a new EncryptingResultWrapper before it delegates, so each call reports into its own
 * wrapper.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.signing.EnvelopeCipher;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;

public class ProviderAdapter extends BaseSigningAdapter {

	/**
	 * Does all the cryptographic work; its properties field holds the settings that each call
	 * reads and changes.
	 */
	private TimeStampingAdapterBase exporter = null;
	private LocalStore localStore = null;

	public ProviderAdapter(EncryptionProperties encryptionProperties) {
		exporter = new EnvelopeCipher();
		exporter.properties = encryptionProperties;
	}

	/**
	 * Also passes the handler to PasswordContainer.getInstance and drops the returned value.
	 */
	public ProviderAdapter(EncryptionProperties encryptionProperties, IPasswordHandler passwordHandler) {
		this(encryptionProperties);
		PasswordContainer.getInstance(passwordHandler);
	}

	/**
	 * Does not assign exporter.properties, so setSettings must supply them before any method that
	 * reads or changes that field.
	 */
	public ProviderAdapter(IPasswordHandler passwordHandler, LocalStore localStore) {
		exporter = new EnvelopeCipher();
		this.localStore = localStore;
		PasswordContainer.getInstance(passwordHandler);
	}

	public void setSettings(EncryptionProperties settings) {
		exporter.properties = settings;
	}

	/**
	 * Registers the callback twice, on the exporter and on this adapter's own listener.
	 */
	public void export(ExportCallback callback) {
		exporter.setListener(callback);
		setListener(callback);
	}

	/**
	 * Stores the source as the signature location and the target as the document location on the
	 * shared properties, where they stay for later calls.
	 */
	public EncryptingResultWrapper signFiles(URI source, URI target) {
		exporter.properties.setSignatureLocation(source);
		exporter.properties.setDocumentLocation(target);
		exporter.setResultWrapper(new EncryptingResultWrapper());
		return exporter.signUri(source, target);
	}

	/**
	 * Same preparation as signFiles, but it delegates to verifyUri.
	 */
	public EncryptingResultWrapper signFilesInPlace(URI source, URI target) {
		exporter.properties.setSignatureLocation(source);
		exporter.properties.setDocumentLocation(target);
		exporter.setResultWrapper(new EncryptingResultWrapper());
		return exporter.verifyUri(source, target);
	}

	/**
	 * Puts a new PublicProvider on the shared properties on every call, and it stays there after
	 * the call returns.
	 */
	public EncryptingResultWrapper signStreams(ContentSource source, ResponseBuffer target) {
		exporter.setResultWrapper(new EncryptingResultWrapper());
		exporter.properties.setCryptoProvider(new PublicProvider());
		return exporter.signTransport(source, target);
	}

	public EncryptingResultWrapper signStreamsInPlace(ContentSource source, ResponseBuffer target) {
		exporter.setResultWrapper(new EncryptingResultWrapper());
		exporter.properties.setCryptoProvider(new PublicProvider());
		return exporter.verifyTransport(source, target);
	}

}
