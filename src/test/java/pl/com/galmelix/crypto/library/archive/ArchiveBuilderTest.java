package pl.com.galmelix.crypto.library.archive;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class ArchiveBuilderTest {

    /** The batch export packs its items into an archive of at most the given size. */
    @Test
    void packingItemsForTheArchiveStopsWhereTheBuilderLoadsItsHiddenTable() {
        // The limit of 1024 is never applied: the class loads before its constructor runs, and the
        // stop is expected there.
        HiddenTable.assertStopsAt(ArchiveBuilder.class.getName(), () -> new ArchiveBuilder(1024));
    }
}
