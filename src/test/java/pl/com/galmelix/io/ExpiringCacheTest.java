package pl.com.galmelix.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** 027's cache, as BundleResources keeps its icons in it. */
class ExpiringCacheTest {

    @Test
    void entriesExpireAfterTheirTimeAndTheOldestGoesWhenFull() throws Exception {
        // At most two entries, each living 200 ms.
        ExpiringCache cache = new ExpiringCache(2, 200);
        cache.put("a", "1");
        assertEquals("1", cache.get("a"));
        // 250 ms outlasts the 200 ms lifetime. The expired entry is removed as well, so the size
        // drops to 0.
        Thread.sleep(250);
        assertNull(cache.get("a"));
        assertEquals(0, cache.size());

        cache.put("b", "2");
        // Short sleeps give b, c and d distinct insertion times, so b is the oldest when d
        // arrives.
        Thread.sleep(5);
        cache.put("c", "3");
        Thread.sleep(5);
        cache.put("d", "4");
        assertEquals(2, cache.size());
        assertNull(cache.get("b"));
        assertEquals("4", cache.get("d"));
    }

    @Test
    void refusesANullKeyOrValueAndASizeBelowOne() {
        ExpiringCache cache = new ExpiringCache(1);
        assertThrows(IllegalArgumentException.class, () -> cache.put(null, "1"));
        assertThrows(IllegalArgumentException.class, () -> cache.put("a", null));
        assertThrows(IllegalArgumentException.class, () -> new ExpiringCache(0, 10));
    }
}
