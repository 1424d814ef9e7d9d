package pl.com.galmelix.cert;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Key generation (009's cert.KeyOperations): the job hands the certificate to its provider's
 * generateKey, but KeyOperations hides its string table (the token libraries it matches), so the
 * run stops while the class loads.
 */
class KeyOperationsTest {

    @Test
    void keyGenerationStopsAtTheHiddenTable() {
        // A static call initializes KeyOperations before its body runs, so the null arguments are
        // never reached.
        assertStopsAt(KeyOperations.class.getName(),
                () -> KeyOperations.generateOrRequest((KeyCertInfo) null, false, null));
    }
}
