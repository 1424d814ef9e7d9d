package pl.com.galmelix.crypto.library;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/** The password handler that opens the token password dialog stops when it loads its own message keys. */
class DialogPasswordHandlerTest {

    @Test
    void handlerStopsAtItsOwnTable() {
        // A constructor reference is enough: creating the handler loads its class, which is where
        // the stop is expected.
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.DialogPasswordHandler", DialogPasswordHandler::new);
    }
}
