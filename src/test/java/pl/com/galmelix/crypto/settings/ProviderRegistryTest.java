package pl.com.galmelix.crypto.settings;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class ProviderRegistryTest {

    /** Reading the provider-library registry stops where its own table (file and tag names) loads. */
    @Test
    void loadingProvidersStopsAtItsHiddenNames() {
        // No registry file is read: the class fails to initialise before loadProviders runs.
        assertStopsAt(ProviderRegistry.class.getName(), ProviderRegistry::loadProviders);
    }
}
