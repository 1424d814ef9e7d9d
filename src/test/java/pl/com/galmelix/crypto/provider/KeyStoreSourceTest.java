package pl.com.galmelix.crypto.provider;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Keys from a PKCS#12 file: the job opens the file through KeyStoreSource, whose string table is
 * hidden, so it stops while that class loads.
 */
class KeyStoreSourceTest {

    @Test
    void pkcs12JobStopsAtTheHiddenTable(@TempDir Path dir) throws Exception {
        File file = dir.resolve("keys.p12").toFile();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null gives an empty PKCS#12 store; storing it makes a valid file with no
        // entries.
        store.load(null, null);
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        // The file is opened with the same password it was stored with.
        assertStopsAt(KeyStoreSource.class.getName(),
                () -> KeyStoreSource.loadKeyStore(file, "secret".toCharArray()));
    }
}
