package pl.com.galmelix.properties;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SdkPropertiesTest {

    // the settings tool's main routes each key by a prefix from a hidden table and loads the bundled
    // property files named there: its run stops where that table loads
    @Test
    void dumpingTheSettingsStopsAtTheKeyPrefixTable() {
        // An empty argument array is enough, because the prefix table loads before any key is
        // routed.
        HiddenTable.assertStopsAt(SdkProperties.class.getName(), () -> SdkProperties.main(new String[0]));
    }
}
