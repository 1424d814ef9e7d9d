package pl.com.galmelix.cache;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 001's URI cache bench: it stores and reopens its entries under names from the cache's hidden table. */
class ResourceCacheTest {

    @Test
    void theCacheBenchStopsAtItsHiddenTable() {
        // It runs with no arguments, and the stop must come from ResourceCache itself while it
        // loads.
        assertStopsAt(ResourceCache.class.getName(), () -> ResourceCache.main(new String[0]));
    }
}
