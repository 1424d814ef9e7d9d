package pl.com.galmelix.signature;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class TrustListManagerTest {

    /**
     * Loading the trusted lists stops where the manager loads its hidden names (the list's address among
     * them). Handed a local store, a run stops before that, where 017's LocalStore loads its own.
     */
    @Test
    void loadingTheTrustedListsStopsAtTheManagersHiddenTable() {
        // The class is named as a string; a null store keeps the run away from LocalStore, so it
        // reaches the manager's own table.
        HiddenTable.assertStopsAt("pl.com.galmelix.signature.TrustListManager",
                () -> TrustListManager.getInstance(null));
    }
}
