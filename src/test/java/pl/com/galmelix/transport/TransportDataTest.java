package pl.com.galmelix.transport;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * 002's signers take their input as TransportData and sign a file above the big-file threshold
 * as a stream. TransportData fills its string table from an emptied literal, so reading an input
 * stops when the class loads.
 */
class TransportDataTest {

    @Test
    void anInputFileStopsAtTheHiddenStringTable() {
        File input = new File("pom.xml");
        assertStopsAt(TransportData.class.getName(), () -> new TransportData(input.toURI()).hasContent());
    }
}
