package pl.com.galmelix.crypto.provider.container;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class Pkcs7PrivateProviderTest {

    // the PKCS#12 key source's test-bench start lists a file's certificate bags from a hidden path:
    // it stops where the provider's own message table loads
    @Test
    void mainStopsAtTheProvidersHiddenTable() {
        // No arguments are passed; the stop comes as the class loads, before main's body runs.
        HiddenTable.assertStopsAt(Pkcs7PrivateProvider.class.getName(),
                () -> Pkcs7PrivateProvider.main(new String[0]));
    }
}
