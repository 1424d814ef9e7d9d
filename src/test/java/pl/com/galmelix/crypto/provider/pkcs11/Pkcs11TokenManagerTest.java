package pl.com.galmelix.crypto.provider.pkcs11;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class Pkcs11TokenManagerTest {

    /** The PKCS#11 load test (module, login, 16 signing threads) stops when the manager loads its string table. */
    @Test
    void loadTestStopsAtTheManagersStringTable() {
        // Initialisation fails before main's body runs, so no PKCS#11 module is loaded and no
        // signing thread starts.
        HiddenTable.assertStopsAt(Pkcs11TokenManager.class.getName(),
                () -> Pkcs11TokenManager.main(new String[0]));
    }
}
