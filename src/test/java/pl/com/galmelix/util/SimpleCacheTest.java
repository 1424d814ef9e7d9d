package pl.com.galmelix.util;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 025's ObjectCache under the name its thirteen callers (trust lists, CRLs, updates) and FileTypeResolver use. */
class SimpleCacheTest {

    @Test
    void theTrustListCacheStopsAtItsHiddenArgumentNames() {
        // Storing an empty array under one key is enough to make the class load.
        assertStopsAt(SimpleCache.class.getName(), () -> new SimpleCache(100, 21600000L).put("tsl", new byte[0]));
    }
}
