/*
 * Forwards every client and server chain check, and the accepted-issuers query, to the platform's
 * default X509 trust manager, which each instance obtains when its field is initialised. A
 * rejected chain surfaces as an unchecked IllegalStateException wrapping the CertificateException,
 * because the overrides declare no checked exceptions.
 */
package pl.com.galmelix.transport;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	
	private final X509TrustManager delegate = platformTrustManager();

	/**
	 * Initialising the default-algorithm factory with a null KeyStore makes it use the platform's
	 * default trust store; the first X509TrustManager found is used, and a failing factory or none
	 * found throws IllegalStateException.
	 */
	private static X509TrustManager platformTrustManager() {
		try {
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (final TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (final GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.
	 * X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) 
		{
		try {
			delegate.checkClientTrusted(chain, authType);
		} catch (final CertificateException e) {
			throw new IllegalStateException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.
	 * X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) 
		{
		try {
			delegate.checkServerTrusted(chain, authType);
		} catch (final CertificateException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
