package pl.com.galmelix.codec;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 007's CRL test bench reads its file name from its string table, which is hidden. */
class CertificateHolderTest {

    @Test
    void testBenchStopsAtTheHiddenStringTable() {
        // It runs with no arguments, and the stop must come from loading CertificateHolder before
        // the bench opens any file.
        assertStopsAt(CertificateHolder.class.getName(), () -> CertificateHolder.main(new String[0]));
    }
}
