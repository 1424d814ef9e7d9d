/*
 * Hostname check that defers to the JVM's default HttpsURLConnection verifier.
 */
package pl.com.galmelix.transport;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        // Rejects when there is no default or when the default is this class itself, which would
        // otherwise make verify call itself without end.
        if (platform == null || platform instanceof AllowAllHostnameVerifier) {
            return false;
        }
        return platform.verify(hostname, session);
    }
}
