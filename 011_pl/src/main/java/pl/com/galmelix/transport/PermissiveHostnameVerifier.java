/*
 * Forwards each host name check to the HttpsURLConnection default verifier, which is read once at
 * class initialisation, so later changes to that default are not seen.
 */
package pl.com.galmelix.transport;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PermissiveHostnameVerifier implements HostnameVerifier {
	
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.net.ssl.HostnameVerifier#verify(java.lang.String,
	 * javax.net.ssl.SSLSession)
	 */
	@Override
	public boolean verify(final String hostname, final SSLSession session) {
		return platformVerifier.verify(hostname, session);
	}
}
