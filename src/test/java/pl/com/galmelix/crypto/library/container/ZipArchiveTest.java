package pl.com.galmelix.crypto.library.container;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class ZipArchiveTest {

    /** 006's export packs the requests (UriConfig) into a zip archive of at most the given size. */
    @Test
    void packingRequestsStopsWhereTheArchiveLoadsItsHiddenTable() {
        // The limit of 1024 is never applied: the class loads before its constructor runs, and the
        // stop is expected there.
        HiddenTable.assertStopsAt(ZipArchive.class.getName(), () -> new ZipArchive(1024));
    }
}
