package pl.com.galmelix.crypto.settings;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class ConfigStoreTest {

    // the provider-library store: checking for its file (and making a default one) stops where the store's
    // own string table (file name, element names, environment key) loads
    @Test
    void checkingTheStoreStopsAtItsHiddenTable() {
        // The class fails while initialising, so the test neither checks for nor writes a store
        // file.
        HiddenTable.assertStopsAt(ConfigStore.class.getName(), ConfigStore::isConfigPresent);
    }
}
