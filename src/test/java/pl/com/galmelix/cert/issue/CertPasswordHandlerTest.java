package pl.com.galmelix.cert.issue;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/**
 * A certificate request hands the key's password to the provider through CertPasswordHandler,
 * which gives the first password to the key whose certificate equals the request's. The handler
 * fills its string table from an emptied literal, so the job stops when it loads.
 */
class CertPasswordHandlerTest {

    @Test
    void handingOverAPasswordStopsAtTheHiddenStringTable() {
        // Creating an instance initializes the class first, so the two passwords never reach the
        // handler's code.
        assertStopsAt(CertPasswordHandler.class.getName(),
                () -> new CertPasswordHandler("first".toCharArray(), "second".toCharArray()));
    }
}
