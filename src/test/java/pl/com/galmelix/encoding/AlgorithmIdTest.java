package pl.com.galmelix.encoding;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/** The test-bench main that dumps a certificate's authority names starts and stops at its own hidden table. */
class AlgorithmIdTest {

    @Test
    void mainStopsAtItsTable() {
        // main runs with no arguments and is expected to stop in its own class.
        HiddenTable.assertStopsAt("pl.com.galmelix.encoding.AlgorithmId", () -> AlgorithmId.main(new String[0]));
    }
}
