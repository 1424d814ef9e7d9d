package pl.com.galmelix.crypto.settings;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class ProviderStorageTest {

    /** 009's provider-library store: its test-bench main stops where its own table (file, tag names) loads. */
    @Test
    void testBenchStopsAtItsHiddenNames() {
        assertStopsAt(ProviderStorage.class.getName(), () -> ProviderStorage.main(new String[0]));
    }
}
