package pl.com.galmelix.crypto.provider.pkcs11;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SmartCardKeyStoreTest {

    /** Listing a smart card's certificates (on the SoftHSM module) stops when the key store loads its string table. */
    @Test
    void listingTheCardsCertificatesStopsAtTheKeyStoresStringTable() {
        // The module path only reaches the constructor: the class fails to initialise before the
        // constructor body can use it.
        HiddenTable.assertStopsAt(SmartCardKeyStore.class.getName(),
                () -> new SmartCardKeyStore("/usr/lib/softhsm/libsofthsm2.so").listKeyCerts());
    }
}
