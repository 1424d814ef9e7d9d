package pl.com.galmelix.util.net;

import static org.junit.jupiter.api.Assertions.assertNull;
import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.net.Authenticator.RequestorType;
import java.net.InetAddress;
import java.net.URL;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.util.StringUtils;

/** 025's proxy settings under the names DataReader and SingleProxy use. */
class ProxyManagerTest {

    @Test
    void applyingAProxyStopsAtTheHiddenTablesOfStringUtilsAndTheManager() {
        assertStopsAt(StringUtils.class.getName(), () -> new ProxyProperties().setProxyHost("127.0.0.1"));
        assertStopsAt(ProxyManager.class.getName(), () -> {
            ProxyManager manager = ProxyManager.getInstance();
            manager.setProxy(ProxyProtocol.HTTP, new ProxyProperties());
            manager.setProxyInTheSystem();
        });
    }

    /** A web server's own challenge gets no proxy credentials; the manager's settings are not consulted. */
    @Test
    void authenticatorAnswersNoServerChallenge() throws Exception {
        ProxyAuthenticator authenticator = new ProxyAuthenticator(null);
        assertNull(authenticator.requestPasswordAuthenticationInstance("localhost", InetAddress.getLoopbackAddress(),
                80, "http", "realm", "basic", new URL("http://localhost/"), RequestorType.SERVER));
    }
}
