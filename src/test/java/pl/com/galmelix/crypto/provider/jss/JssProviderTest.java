package pl.com.galmelix.crypto.provider.jss;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/** The PKCS#12 provider's test-bench main starts; it stops where its string table loads. */
class JssProviderTest {

    /**
     * Calling main initialises JssProvider first, so main's body never runs and no argument is
     * read.
     */
    @Test
    void mainStopsAtItsOwnTable() {
        HiddenTable.assertStopsAt(JssProvider.class.getName(), () -> JssProvider.main(new String[0]));
    }
}
