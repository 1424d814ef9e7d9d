package pl.com.galmelix.crypto.library;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.gui.PinDialog;
import pl.com.galmelix.ui.HiddenTable;

/** The PIN handlers that wait on the listening PIN window stop when they load their own message keys. */
class PinPromptHandlersTest {

    @Test
    void handlersStopAtTheirOwnTables() {
        // One PIN window with no owner serves both handlers. It is disposed only after both checks
        // pass.
        PinDialog window = new PinDialog(null);
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.PasswordPromptHandler", () -> new PasswordPromptHandler(window));
        HiddenTable.assertStopsAt("pl.com.galmelix.crypto.library.PinPasswordHandler", () -> new PinPasswordHandler(window));
        window.dispose();
    }
}
