package pl.com.galmelix.util.net;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.util.StringUtils;

/** 025's proxy settings under the names DataReader and SingleProxy use. */
class ProxyManagerTest {

    @Test
    void applyingAProxyStopsAtTheHiddenTablesOfStringUtilsAndTheManager() {
        // Setting the host alone is enough to load StringUtils.
        assertStopsAt(StringUtils.class.getName(), () -> new ProxyProperties().setProxyHost("127.0.0.1"));
        assertStopsAt(ProxyManager.class.getName(), () -> {
            ProxyManager manager = ProxyManager.getInstance();
            // The manager is fetched, given an empty HTTP proxy and applied. The assertion covers
            // all three steps.
            manager.setProxy(ProxyProtocol.HTTP, new ProxyProperties());
            manager.setProxyInTheSystem();
        });
    }
}
