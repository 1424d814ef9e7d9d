package pl.com.galmelix.asn1;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/**
 * Each bench's main gets an empty argument array; nothing past the point where it stops is
 * checked.
 */
class CrlDataTest {

    /** The CRL test bench (read a CRL file, parse it, print its issuer) stops when CrlData loads its string table. */
    @Test
    void crlBenchStopsAtItsStringTable() {
        HiddenTable.assertStopsAt(CrlData.class.getName(), () -> CrlData.main(new String[0]));
    }

    /** The algorithm-identifier bench (encode one to a file, decode another) stops when QuadMessage loads its table. */
    @Test
    void algorithmBenchStopsAtItsStringTable() {
        HiddenTable.assertStopsAt(QuadMessage.class.getName(), () -> QuadMessage.main(new String[0]));
    }
}
