package pl.com.galmelix.crypto.provider.filestore;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class JssProviderTest {

    // the PKCS#12 key source's test-bench start: it reads a bundle by a hidden file name, so it stops
    // where the provider's own message table loads
    @Test
    void mainStopsAtTheProvidersHiddenTable() {
        // No arguments are passed; the stop comes as the class loads, before main runs.
        HiddenTable.assertStopsAt(JssProvider.class.getName(), () -> JssProvider.main(new String[0]));
    }
}
