package pl.com.galmelix.net;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.Authenticator.RequestorType;
import java.net.InetAddress;
import java.net.URL;

import org.junit.jupiter.api.Test;

class ProxyAuthenticatorTest {

    /**
     * A web server's own challenge is not answered from the proxy settings: the manager is left out
     * (its settings cannot be loaded here), so only the requestor type decides.
     */
    @Test
    void webServersChallengeGetsNoProxyCredentials() throws Exception {
        ProxyAuthenticator authenticator = new ProxyAuthenticator(null);
        assertNull(authenticator.requestPasswordAuthenticationInstance("localhost", InetAddress.getLoopbackAddress(),
                80, "http", "realm", "basic", new URL("http://localhost/"), RequestorType.SERVER));
    }
}
