package pl.com.galmelix.localstore;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/**
 * 001's file-backed registry of the stores (bundled, default and the user's store file): opening it reads
 * the store's switch, and so stops where 017's LocalStore loads its hidden bundle name.
 */
class LocalStoreRegistryTest {

    @Test
    void openingTheStoreRegistryStopsAtTheStoresHiddenTable() {
        // The expected stop is LocalStore's class, not the registry's own, so opening the registry
        // must itself get as far as reading the store.
        assertStopsAt(LocalStore.class.getName(), () -> LocalStoreRegistry.initialize("store.xml"));
    }
}
