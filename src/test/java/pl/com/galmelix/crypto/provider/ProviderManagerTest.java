package pl.com.galmelix.crypto.provider;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class ProviderManagerTest {

    // the applications ask for the manager of the key providers first: it stops where it loads its
    // own hidden message table
    @Test
    void askingForTheManagerStopsAtItsMessageTable() {
        // getInstance is static, so the call loads ProviderManager, where the stop is expected.
        HiddenTable.assertStopsAt(ProviderManager.class.getName(), ProviderManager::getInstance);
    }
}
