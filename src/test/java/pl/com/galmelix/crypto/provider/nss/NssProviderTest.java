package pl.com.galmelix.crypto.provider.nss;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/** 001's PKCS#12 provider test bench: its main reads a bundle by a hidden file name, so it stops where its table loads. */
class NssProviderTest {

    @Test
    void mainStopsAtItsOwnTable() {
        // The class initialises before main's body runs, so no bundle file is opened by this test.
        HiddenTable.assertStopsAt(NssProvider.class.getName(), () -> NssProvider.main(new String[0]));
    }
}
