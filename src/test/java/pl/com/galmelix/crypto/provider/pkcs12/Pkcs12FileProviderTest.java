package pl.com.galmelix.crypto.provider.pkcs12;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/**
 * PKCS#12 keys through 009's provider: its test-bench main opens a key store file whose path,
 * type and password the provider's hidden string table holds, so the run stops while it loads.
 */
class Pkcs12FileProviderTest {

    @Test
    void testBenchMainStopsAtTheHiddenTable() {
        // main is called with no arguments; initialisation fails before any key store file is
        // opened.
        assertStopsAt(Pkcs12FileProvider.class.getName(), () -> Pkcs12FileProvider.main());
    }
}
