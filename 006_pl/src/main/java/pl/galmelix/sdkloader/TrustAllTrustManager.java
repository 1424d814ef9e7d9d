/*
 * Wraps the platform's default X509 trust manager and forwards issuer queries and server and
 * client chain checks to it. Each instance looks up its own delegate from a TrustManagerFactory
 * built with the default algorithm. A CertificateException from the delegate is rethrown as an
 * unchecked SecurityException, so any chain the platform rejects is still rejected.
 */
package pl.galmelix.sdkloader;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllTrustManager implements X509TrustManager
{
	private final X509TrustManager delegate = defaultTrustManager();

	private static X509TrustManager defaultTrustManager()
	{
		try
		{
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory fall back to the runtime's default trust store.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					return (X509TrustManager) tm;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
		// Reached when the factory yields no X509TrustManager, so construction fails instead of
		// leaving the delegate null.
		throw new IllegalStateException("No X509TrustManager available");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return delegate.getAcceptedIssuers();
	}

	/**
	 * @see X509TrustManager#checkServerTrusted(X509Certificate[], String)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] cert, String authType)
	{
		try
		{
			delegate.checkServerTrusted(cert, authType);
		}
		catch (CertificateException e)
		{
			// This override drops the declared CertificateException, so the failure is wrapped in
			// an unchecked exception.
			throw new SecurityException(e);
		}
	}

	/**
	 * @see X509TrustManager#checkClientTrusted(X509Certificate[], String)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] cert, String authType)
	{
		try
		{
			delegate.checkClientTrusted(cert, authType);
		}
		catch (CertificateException e)
		{
			throw new SecurityException(e);
		}
	}
}
