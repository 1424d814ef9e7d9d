package pl.com.galmelix.asn1;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class FileConverterTest {

    /** The converter bench's main stops where its own table (file names, algorithm OID) loads. */
    @Test
    void mainStopsAtItsHiddenNames() {
        // main is called with no arguments; nothing after the stop is exercised.
        assertStopsAt(FileConverter.class.getName(), () -> FileConverter.main(new String[0]));
    }
}
