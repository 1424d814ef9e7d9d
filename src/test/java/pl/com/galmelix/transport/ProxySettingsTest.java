package pl.com.galmelix.transport;

import java.net.URL;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class ProxySettingsTest {

    // 001's proxy switch (HTTP and HTTPS proxy hosts, ports and credentials as system properties): the
    // property names sit in its hidden table, so setting a proxy stops where the class loads
    @Test
    void settingAProxyStopsAtItsHiddenPropertyNames() {
        HiddenTable.assertStopsAt(ProxySettings.class.getName(),
                () -> ProxySettings.applyProxy(new URL("http://user:secret@localhost:3128"), null, "localhost"));
    }
}
