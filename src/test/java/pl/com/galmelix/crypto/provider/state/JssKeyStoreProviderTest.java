package pl.com.galmelix.crypto.provider.state;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class JssKeyStoreProviderTest {

    // the PKCS#12 key source's test-bench start prints a file's certificate bags from a hidden path:
    // it stops where the provider's own message table loads
    @Test
    void mainStopsAtTheProvidersHiddenTable() {
        // No certificate bags are printed: the provider class fails to initialise before main's
        // body starts.
        HiddenTable.assertStopsAt(JssKeyStoreProvider.class.getName(),
                () -> JssKeyStoreProvider.main(new String[0]));
    }
}
