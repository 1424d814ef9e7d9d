package pl.com.galmelix.crypto.provider.hardware;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/** The Windows-store provider's test-bench main starts; it stops where its string table loads. */
class CAPIProviderTest {

    @Test
    void mainStopsAtItsOwnTable() {
        // The stop comes as the class loads, before main's body runs.
        HiddenTable.assertStopsAt(CAPIProvider.class.getName(), () -> CAPIProvider.main(new String[0]));
    }
}
