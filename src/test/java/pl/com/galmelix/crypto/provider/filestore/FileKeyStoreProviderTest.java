package pl.com.galmelix.crypto.provider.filestore;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

class FileKeyStoreProviderTest {

    // the encrypted file key store opened on a folder of key files: it stops where the provider's own
    // string table (file extensions, key store type) loads
    @Test
    void openingAKeyFolderStopsAtTheProvidersHiddenTable(@TempDir Path folder) {
        // The stop is expected at construction, which loads the provider, so setting the folder
        // and opening are never reached.
        HiddenTable.assertStopsAt(FileKeyStoreProvider.class.getName(), () -> {
            FileKeyStoreProvider provider = new FileKeyStoreProvider();
            provider.setSourceUris(List.of(folder.toUri()));
            provider.open();
        });
    }
}
