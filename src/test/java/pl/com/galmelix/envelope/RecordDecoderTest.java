package pl.com.galmelix.envelope;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/** Reading an attribute certificate's body (the test-bench Envelope's job) stops at the general name's hidden table. */
class RecordDecoderTest {

    @Test
    void decodingStopsWhenTheGeneralNameLoadsItsTable() {
        // Constructing RecordDecoder is expected to stop in AlgorithmId, not in RecordDecoder
        // itself.
        HiddenTable.assertStopsAt("pl.com.galmelix.encoding.AlgorithmId", () -> new RecordDecoder());
    }
}
