package pl.com.galmelix.util;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/**
 * Constructing the resolver is enough. The assertion names the class it depends on, not the
 * resolver itself.
 */
class FileTypeResolverTest {

    @Test
    void theResolverStopsAtItsCacheWhoseStringTableIsHidden() {
        // FileTypeResolver keeps its results in SimpleCache (025's ObjectCache), which fills its
        // strings from an emptied literal and fails when it loads.
        assertStopsAt(SimpleCache.class.getName(), () -> new FileTypeResolver());
    }
}
