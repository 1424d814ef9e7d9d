package pl.com.galmelix.crypto.settings;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class ProviderStorageTest {

    /** 009's and 010's provider-library stores: each test-bench main stops where its own table (file, tag names) loads. */
    @Test
    void testBenchesStopAtTheirHiddenNames() {
        // Each class initialises on its own, so the second check still runs after the first class
        // has failed.
        assertStopsAt(ProviderStorage.class.getName(), () -> ProviderStorage.main(new String[0]));
        assertStopsAt(ProviderStore.class.getName(), () -> ProviderStore.main(new String[0]));
    }
}
