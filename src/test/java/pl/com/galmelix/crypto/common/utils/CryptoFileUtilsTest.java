package pl.com.galmelix.crypto.common.utils;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

class CryptoFileUtilsTest {

    /** 028's certificate-description bench stops where CryptoFileUtils loads its hidden table. */
    @Test
    void describingBenchStopsAtItsHiddenTable() {
        // It runs with no arguments, and the stop is expected while CryptoFileUtils loads its
        // table.
        assertStopsAt(CryptoFileUtils.class.getName(), () -> CryptoFileUtils.main(new String[0]));
    }
}
