package pl.com.galmelix.crypto.provider.pkcs11;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class Pkcs11TokenProviderTest {

    /**
     * 028's token bench (set the module, scan its slots) starts; setting the module reads the
     * application home from a system property whose name is in the hidden table, so it stops there.
     */
    @Test
    void scanningBenchStopsAtTheHiddenPropertyName() {
        // Here the run ends with a plain IllegalArgumentException rather than a LinkageError, so
        // no class-initialisation check is used.
        assertThrows(IllegalArgumentException.class, () -> Pkcs11TokenProvider.main(new String[0]));
    }
}
