/*
 * Hands each hostname check to the default HttpsURLConnection verifier, which is captured once at
 * class load, so later changes to that default are not seen here.
 */
package pl.com.galmelix.transport;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
