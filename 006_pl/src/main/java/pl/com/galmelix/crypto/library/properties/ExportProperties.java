package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Written from its callers (the export adapters: 006's {@code ExportAdapter}, 001's
 * {@code SignatureExporter}, 008's {@code ProcessingAdapter}, 028's {@code SigningBatchExporter}):
 * the export service's settings, the address of the service the signed batches are sent to and
 * the key that signs the server's data. The program that sets up an adapter fills them in.
 */
public class ExportProperties {

	/**
	 * Both fields start null and nothing here checks them, so an adapter that reads them before
	 * setup gets null.
	 */
	private KeyCertInfo keyCertInfo;

	private String serviceUrl;

	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}

	/**
	 * Keeps the given object as it is, not a copy.
	 */
	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
}
